package app.noaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers for JSON dates written as "/Date(millis)/" with an optional -0500 or -0400 suffix, plus
 * a blank-to-null cleaner.
 */
public abstract class JsonDates
{
	// format date from /Date() notation to the given format string
    static public String formatJsonDate( String jsonDate, String format )
    	{
        // A blank value or the literal "null" gives null, not a formatted string.
        String dateString = trimToNull(jsonDate);
        if( dateString == null ) { return null; }
        
        // else - parse date string format
        return formatDateMillis( dateString, format );
    	}
    
    // remove leading/trailing whitespace, and return null if the line is blank or "null"
    static public String trimToNull( String line )
    {
    	try
    	{
	    	if( line != null )
	    	{
	    		line = line.trim();
	    		// matches() must match the whole string, so only exactly "null" becomes null and
	    		// "nullable" is kept.
	    		if( line.matches( "null") ) { line = null; }
	    		else if( line.length() <= 0 ) { line = null; }
	    	}
    	}
    	catch( Exception ex )
    	{
    	}
    
    	return line;
    }

    /**
     * Example: "/Date(1700000000000-0500)/" is stripped to "1700000000000" with offset 18000000 ms
     * (5 h). Any other suffix stays in the string and makes the parse fail.
     */
    static private String formatDateMillis( String dateStr, String format)
	{
	    try
	    {
	        String formattedDateStr = dateStr.replace("/Date(", "");
	        formattedDateStr = formattedDateStr.replace(")/", "");
	        Integer offsetMillis = 0;
	        if( formattedDateStr.contains("-0500") )
	        	{
	        	formattedDateStr = formattedDateStr.replace("-0500", "");
	        	offsetMillis = 18000000;
	        	}
	        else if( formattedDateStr.contains("-0400") )
	        	{
	        	formattedDateStr = formattedDateStr.replace("-0400", "");
	        	offsetMillis = 14400000;
	        	}
	        
	        double millisDouble = 0;
	        try
	        {
	            // A text that is no number (such as another suffix) gives "Error ...", not a date.
	            millisDouble = Double.parseDouble(formattedDateStr);
	        } catch (Exception e) { e.printStackTrace(); return "Error "+e.getMessage(); }
	        // round double to long for correct conversion
	        long millis = Math.round(millisDouble);


	        millis -= offsetMillis; // remove time zone hours to convert to UTC
	
	        TimeZone tz = TimeZone.getDefault();  // use default system time zone
        	// determine time zone offset in milliseconds at the given date
	        long offsetFromUTC = tz.getOffset(millis);
	        // take off the time zone offset that the formatter adds, so the service's wall time
	        // shows in any zone
	        millis -= offsetFromUTC;
	        // convert UTC date to appropriate time zone
	        Date convDate = new Date(millis );
	
	        // set time zone for date format too, not just date
	        DateFormat df = new SimpleDateFormat(format);
            df.setTimeZone(tz);
	
	        return df.format(convDate);
	    }
	    catch(Exception e)
	    {
	        // Callers get an "Error ..." text in place of a date, not null or an exception.
	        return "Error "+e.getMessage();
	    }
	}

}
