/*
 * Holds one report row as ten String fields with getter/setter pairs. Nothing here computes, sums
 * or parses, so each value comes out exactly as it was set.
 */
package gps.toanthangtracking.Entity;

public class ReportTotal_Entity {
	
	/**
	 * The first five fields share names, types and defaults with ThongKeHanhTrinh. The two classes
	 * are unrelated by inheritance, so a value moves between them only by copying each field.
	 */
	private String date				= "";
	/**
	 * fromdatetime and todatetime are separate texts. Nothing checks that they are in order or in
	 * the same format as date.
	 */
	private String fromdatetime		= "";
	private String todatetime		= "";
	private String quangduong		= "";
	private String nhienlieutieuhao	= "";
	private String quatocdo			= "";
	private String dungdo 			= "";
	private String dongmocua		= "";
	private String battatmay		= "";
	private String battatdieuhoa	= "";
	
	
	public String getDate() {
		return date;
	}
	public void setDate(String _date) {
		this.date = _date;
	}
	
	public String getFromdatetime() {
		return fromdatetime;
	}
	public void setFromdatetime(String _fromdatetime) {
		this.fromdatetime = _fromdatetime;
	}
	
	public String getTodatetime() {
		return todatetime;
	}
	public void setTodatetime(String _todatetime) {
		this.todatetime = _todatetime;
	}
	
	public String getQuangduong() {
		return quangduong;
	}
	public void setQuangduong(String _quangduong) {
		this.quangduong = _quangduong;
	}
	
	public String getNhienlieutieuhao() {
		return nhienlieutieuhao;
	}
	public void setNhienlieutieuhao(String _nhienlieutieuhao) {
		this.nhienlieutieuhao = _nhienlieutieuhao;
	}
	
	public String getQuatocdo() {
		return quatocdo;
	}
	public void setQuatocdo(String _quatocdo) {
		this.quatocdo = _quatocdo;
	}
	
	public String getDungdo() {
		return dungdo;
	}
	public void setDungdo(String _dungdo) {
		this.dungdo = _dungdo;
	}
	
	public String getDongmocua() {
		return dongmocua;
	}
	public void setDongmocua(String _dongmocua) {
		this.dongmocua = _dongmocua;
	}
	
	public String getBattatmay() {
		return battatmay;
	}
	public void setBattatmay(String _battatmay) {
		this.battatmay = _battatmay;
	}
	
	public String getBattatdieuhoa() {
		return battatdieuhoa;
	}
	public void setBattatdieuhoa(String _battatdieuhoa) {
		this.battatdieuhoa = _battatdieuhoa;
	}
}
