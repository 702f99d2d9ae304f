package app.noaction;

// holds authority level data
public class AuthorityOption {

	public String getDescription() {
		return description;
	}
	public String getLevel() {
		return level;
	}
	public String getLabel() {
		return label;
	}
	public String getDetail() {
		return detail;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCode() {
		return code;
	}
	public void set(String code, String description) {
		this.code = code;
		this.description = description;
	}
	/**
	 * rank is set here, but no getter in this class returns it. getLevel returns level, not code.
	 */
	public void setCode(String apiCompatibleAuthLevel) {
		this.code = apiCompatibleAuthLevel;
	}
	public void setLevel(String numericAuthLevel) {
		this.level = numericAuthLevel;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public void setRank( Integer rank) { this.rank = rank; }
	
	private String description; 
	private String code; 
	private String level;
	private String label;
	private String detail;
	private Integer rank;
}
