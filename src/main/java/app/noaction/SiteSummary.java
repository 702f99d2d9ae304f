/*
 * Holds a site's name, code, address, city, state and zip as its callers set them, with a getter
 * for each. The zip is a boxed Integer, so it can be unset, and getSiteZipValue gives it as a
 * plain int.
 */
package app.noaction;

public class SiteSummary
{
    private String siteName;
    private String siteCode;
    private String siteCity;
    private String siteState;
    private String siteAddress;
    /**
     * Null until setSiteZip is called with a value.
     */
    private Integer siteZip;

    public String getSiteName()
    {
        return siteName;
    }

    public String getSiteState()
    {
        return siteState;
    }

    public String getSiteCode()
    {
        return siteCode;
    }

    public String getSiteAddress()
    {
        return siteAddress;
    }

    public Integer getSiteZip()
    {
        return siteZip;
    }

    /**
     * The phone rows keep their SeqNum in the zip; 0 when there is none.
     */
    public int getSiteZipValue()
    {
        // Unboxes the zip, returning 0 when it was never set or was set to null; e.g. 90210 gives
        // 90210.
        return siteZip == null ? 0 : siteZip;
    }

    public String getSiteCity()
    {
        return siteCity;
    }

    public void setSiteName(String name)
    {
        siteName= name;

    }

    public void setSiteState(String state)
    {
        siteState= state;

    }

    public void setSiteCode(String code)
    {
        siteCode= code;

    }

    public void setSiteAddress(String address)
    {
        siteAddress= address;

    }

    public void setSiteZip(Integer zip)
    {
        siteZip= zip;

    }

    public void setSiteCity(String city)
    {
        siteCity= city;

    }
}
