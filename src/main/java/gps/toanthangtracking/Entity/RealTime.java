/*
 * Snapshot holder for one vehicle's latest state, filled through setters and read back through
 * getters with no conversion, checking or derived values. Only VehID and Angle are ints and the
 * two coordinates are doubles; every other field is a String, including Velocity and the readings
 * that look numeric, so any arithmetic or comparison on them needs parsing by the caller. All
 * fields start at 0 or "", so getters return null only after a setter was given null.
 */
package gps.toanthangtracking.Entity;

public class RealTime {
    private int VehID                               = 0;
    private String LastTime                         = "";
    /**
     * Velocity is a String here, but Review_Entity keeps its velocity as an int, so moving a value
     * between the two classes needs a conversion at the call site.
     */
    private String Velocity                         = "";
    /**
     * Holds whole numbers only, so a double source must be cast or rounded before setAngle accepts
     * it.
     */
    private int Angle                               = 0;
    private String DriverCode                       = "";
    private String DriverName                       = "";
    /**
     * Latitude and Longitude default to 0.0. An instance whose setters were never called reports
     * 0.0, 0.0, and this class keeps no separate marker for "unset".
     */
    private double Latitude                         = 0;
    private double Longitude                        = 0;
    /**
     * Engine, Air, Door and the state fields that follow are plain Strings. No fixed set of values
     * is enforced on them, so any text passes through.
     */
    private String Engine                           = "";
    private String Qua80kmh                         = "";
    private String Air                              = "";
    private String Door							    = "";
    private String NhienLieuTieuHao                 = "";
    private String QuaThoiGianLaiXeLienTuc          = "";
    private String ThoiGianLaiXeLienTuc            = "";
    private String ThoiGianLaiXeTrongNgay           = "";
    private String QuangDuongDiTrongNgay            = "";
    private String DungLuongPin                     = "";
    private String CheDoNguon                       = "";
    private String NhienLieuConLai                  = "";
    private String TrangThaiGPS                     = "";
    private String TrangThaiKetNoiServer            = "";
    private String CuongDoGSM                       = "";
    private String NhietDo                          = "";
    private String Xung                             = "";
    private String SoLanDungDo                      = "";
    private String TocDoToiDa                       = "";
    private String TaiTrong                         = "";
    private String SoGhe                            = "";
    private String VIN                              = "";
    private String SGTVT                            = "";
    /**
     * Status and TrangThaiXe are separate fields with their own setters, so setting one never
     * changes the other.
     */
    private String Status	                  		= "";
    private String TrangThaiXe                      = "";
    /**
     * PayDate and ExpireDate are set independently as text. Neither is parsed, and no check
     * relates one to the other.
     */
    private String PayDate                          ="";
    private String ExpireDate                       ="";

    public int getVehID() {
        return VehID;
    }

    /**
     * Like every setter in this class, this is a bare assignment: no range, null or format check,
     * and no other field changes.
     */
    public void setVehID(int _VehID) {
        this.VehID = _VehID;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String _LastTime) {
        this.LastTime = _LastTime;
    }

    /**
     * Returns text, not a number, so callers that compare or sum speeds must parse it themselves.
     */
    public String getVelocity() {
        return Velocity;
    }

    public void setVelocity(String _Velocity) {
        this.Velocity = _Velocity;
    }

    public int getAngle() {
        return Angle;
    }

    public void setAngle(int _Angle) {
        this.Angle = _Angle;
    }

    public String getDriverCode() {
        return DriverCode;
    }

    public void setDriverCode(String _DriverCode) {
        this.DriverCode = _DriverCode;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String _DriverName) {
        this.DriverName = _DriverName;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double _Latitude) {
        this.Latitude = _Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double _Longitude) {
        this.Longitude = _Longitude;
    }

    public String getEngine() {
        return Engine;
    }

    public void setEngine(String _Engine) {
        this.Engine = _Engine;
    }

    public String getQua80kmh() {
        return Qua80kmh;
    }

    public void setQua80kmh(String _Qua80kmh) {
        this.Qua80kmh = _Qua80kmh;
    }

    public String getAir() {
        return Air;
    }

    public void setAir(String _Air) {
        this.Air = _Air;
    }

    public String getDoor() {
        return Door;
    }

    public void setDoor(String _Door) {
        this.Door = _Door;
    }

    public String getNhienLieuTieuHao() {
        return NhienLieuTieuHao;
    }

    public void setNhienLieuTieuHao(String _NhienLieuTieuHao) {
        this.NhienLieuTieuHao = _NhienLieuTieuHao;
    }

    public String getQuaThoiGianLaiXeLienTuc() {
        return QuaThoiGianLaiXeLienTuc;
    }

    public void setQuaThoiGianLaiXeLienTuc(String _QuaThoiGianLaiXeLienTuc) {
        this.QuaThoiGianLaiXeLienTuc = _QuaThoiGianLaiXeLienTuc;
    }

    public String getThoiGianLaiXeLienTuc() {
        return ThoiGianLaiXeLienTuc;
    }

    public void setThoiGianLaiXeLienTuc(String _ThoiGianLaiXeLienTuc) {
        this.ThoiGianLaiXeLienTuc = _ThoiGianLaiXeLienTuc;
    }

    public String getThoiGianLaiXeTrongNgay() {
        return ThoiGianLaiXeTrongNgay;
    }

    public void setThoiGianLaiXeTrongNgay(String _ThoiGianLaiXeTrongNgay) {
        this.ThoiGianLaiXeTrongNgay = _ThoiGianLaiXeTrongNgay;
    }

    public String getQuangDuongDiTrongNgay() {
        return QuangDuongDiTrongNgay;
    }

    public void setQuangDuongDiTrongNgay(String _QuangDuongDiTrongNgay) {
        this.QuangDuongDiTrongNgay = _QuangDuongDiTrongNgay;
    }

    public String getDungLuongPin() {
        return DungLuongPin;
    }

    public void setDungLuongPin(String _DungLuongPin) {
        this.DungLuongPin = _DungLuongPin;
    }

    public String getCheDoNguon() {
        return CheDoNguon;
    }

    public void setCheDoNguon(String _CheDoNguon) {
        this.CheDoNguon = _CheDoNguon;
    }

    public String getNhienLieuConLai() {
        return NhienLieuConLai;
    }

    public void setNhienLieuConLai(String _NhienLieuConLai) {
        this.NhienLieuConLai = _NhienLieuConLai;
    }

    public String getTrangThaiGPS() {
        return TrangThaiGPS;
    }

    public void setTrangThaiGPS(String _TrangThaiGPS) {
        this.TrangThaiGPS = _TrangThaiGPS;
    }

    public String getTrangThaiKetNoiServer() {
        return TrangThaiKetNoiServer;
    }

    public void setTrangThaiKetNoiServer(String _TrangThaiKetNoiServer) {
        this.TrangThaiKetNoiServer = _TrangThaiKetNoiServer;
    }

    public String getCuongDoGSM() {
        return CuongDoGSM;
    }

    public void setCuongDoGSM(String _CuongDoGSM) {
        this.CuongDoGSM = _CuongDoGSM;
    }

    public String getNhietDo() {
        return NhietDo;
    }

    public void setNhietDo(String _NhietDo) {
        this.NhietDo = _NhietDo;
    }

    public String getXung() {
        return Xung;
    }

    public void setXung(String _Xung) {
        this.Xung = _Xung;
    }

    public String getSoLanDungDo() {
        return SoLanDungDo;
    }

    public void setSoLanDungDo(String _SoLanDungDo) {
        this.SoLanDungDo = _SoLanDungDo;
    }

    public String getTocDoToiDa() {
        return TocDoToiDa;
    }

    public void setTocDoToiDa(String _TocDoToiDa) {
        this.TocDoToiDa = _TocDoToiDa;
    }

    public String getTaiTrong() {
        return TaiTrong;
    }

    public void setTaiTrong(String _TaiTrong) {
        this.TaiTrong = _TaiTrong;
    }

    public String getSoGhe() {
        return SoGhe;
    }

    public void setSoGhe(String _SoGhe) {
        this.SoGhe = _SoGhe;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String _VIN) {
        this.VIN = _VIN;
    }

    public String getSGTVT() {
        return SGTVT;
    }

    public void setSGTVT(String _SGTVT) {
        this.SGTVT = _SGTVT;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String _Status) {
        this.Status = _Status;
    }

    public String getTrangThaiXe() {
        return TrangThaiXe;
    }

    public void setTrangThaiXe(String _TrangThaiXe) {
        this.TrangThaiXe = _TrangThaiXe;
    }

    public String getPayDate() {
        return PayDate;
    }

    public void setPayDate(String _PayDate) {
        this.PayDate = _PayDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String _ExpireDate) {
        this.ExpireDate = _ExpireDate;
    }
}
