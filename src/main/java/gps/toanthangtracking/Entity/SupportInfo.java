/*
 * Six String fields with getter/setter pairs, each starting as "" and stored unchanged. Hotline
 * and Email get no formatting or validation here, so a caller displaying them shows whatever was
 * set.
 */
package gps.toanthangtracking.Entity;

public class SupportInfo {

    private String CompanyName      ="";
    /**
     * TenChiNhanh is a separate field from CompanyName, so setting one never fills the other.
     */
    private String TenChiNhanh      ="";
    private String Address          ="";
    private String Hotline          ="";
    private String Email            ="";
    private String TechSupport      ="";

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String _CompanyName) {
        this.CompanyName = _CompanyName;
    }

    public String getTenChiNhanh() {
        return TenChiNhanh;
    }

    public void setTenChiNhanh(String _TenChiNhanh) {
        this.TenChiNhanh = _TenChiNhanh;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String _Address) {
        this.Address = _Address;
    }

    public String getHotline() {
        return Hotline;
    }

    public void setHotline(String _Hotline) {
        this.Hotline = _Hotline;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String _Email) {
        this.Email = _Email;
    }

    public String getTechSupport() {
        return TechSupport;
    }

    public void setTechSupport(String _TechSupport) {
        this.TechSupport = _TechSupport;
    }
}
