/*
 * Five-String record with getter/setter pairs whose fields match the first five of
 * ReportTotal_Entity by name, type and default; each setter stores its argument unchanged.
 */
package gps.toanthangtracking.Entity;

public class ThongKeHanhTrinh {
	
	private String date				= "";
	private String fromdatetime		= "";
	private String todatetime		= "";
	/**
	 * quangduong and nhienlieutieuhao are kept as text, so any numeric use requires parsing by the
	 * caller.
	 */
	private String quangduong		= "";
	private String nhienlieutieuhao	= "";
	
	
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
}
