/*
 * Carries one notification record through getter/setter pairs that copy values in and out without
 * checks. String fields start as "" and int fields as 0, so a fresh instance returns no nulls.
 */
package gps.toanthangtracking.Entity;

public class NotificationCenter {

    private int Id                      = 0;
    private int UserID                  = 0;
    private int NotificationType        = 0;
    private String Title                = "";
    private String Body                 = "";
    private String Content              = "";
    /**
     * This field and Read are ints, not booleans, so any integer passes through
     * setSend_Successfully and setRead unchanged; what each value means is decided outside this
     * class.
     */
    private int Send_Successfully       = 0;
    /**
     * Stored as text, so no date parsing or format check happens when it is set.
     */
    private String CreateDate           = "";
    private int Read                    = 0;

    public int getId() {
        return Id;
    }

    public void setId(int _Id) {
        this.Id = _Id;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int _UserID) {
        this.UserID = _UserID;
    }

    public int getNotificationType() {
        return NotificationType;
    }

    public void setNotificationType(int _NotificationType) {
        this.NotificationType = _NotificationType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String _Title) {
        this.Title = _Title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String _Body) {
        this.Body = _Body;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String _Content) {
        this.Content = _Content;
    }

    public int getSend_Successfully() {
        return Send_Successfully;
    }

    public void setSend_Successfully(int _Send_Successfully) {
        this.Send_Successfully = _Send_Successfully;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String _CreateDate) {
        this.CreateDate = _CreateDate;
    }

    public int getRead() {
        return Read;
    }

    public void setRead(int _Read) {
        this.Read = _Read;
    }
}
