/*
 * Holds one video event as six independent strings, each with a getter and setter, filled field by
 * field with no constructor arguments or validation; every field reads null until its setter runs.
 */
package app.noaction;

public class VideoEventItem
{
    /**
     * Package-private, so other classes in app.noaction can read or write these fields directly
     * without the setters.
     */
    String camDesc;
    String camNum;
    String cnxId;
    String dateTime;
    String evFile;
    String taskNum;

    public String getCamDesc()
    {
        return camDesc;
    }

    public String getCamNum()
    {
        return camNum;
    }

    public String getCnxId()
    {
        return cnxId;
    }

    public String getDateTime()
    {
        return dateTime;
    }

    public String getEvFile()
    {
        return evFile;
    }

    public String getTaskNum()
    {
        return taskNum;
    }

    public void setCamDesc(String camDesc)
    {
        this.camDesc = camDesc;
    }

    public void setCamNum(String camNum)
    {
        this.camNum = camNum;
    }

    public void setCnxId(String cnxId)
    {
        this.cnxId = cnxId;
    }

    public void setDateTime(String dateTime)
    {
        this.dateTime = dateTime;
    }

    public void setEvFile(String evFile)
    {
        this.evFile = evFile;
    }

    public void setTaskNum(String taskNum)
    {
        this.taskNum = taskNum;
    }
}
