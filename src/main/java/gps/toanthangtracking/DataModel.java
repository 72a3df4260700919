/*
 * Holds a name and a checked flag, both set by the constructor.
 */
package gps.toanthangtracking;

public class DataModel {

    public String name;
    public boolean checked;



    DataModel(String name, boolean checked) {
        this.name=name;
        this.checked=checked;
    }


}
