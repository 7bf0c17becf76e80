/*
 * Holds one row of the boot command table: its database id, display name and shell command text.
 * DatabaseHelper fills it through the setters when reading rows, and callers build it through the
 * constructors for inserts and updates.
 */
package dbModel;

public class Boot {

    public int    boot_id;
    String boot_name;
    String boot_command;
    String created_at;

    public  Boot() {
    }
    public  Boot(String boot_name,String boot_command){

        this.boot_name=boot_name;
        this.boot_command=boot_command;

    }
    public  Boot(int boot_id,String boot_name,String boot_command){

        this.boot_id=boot_id;
        this.boot_name=boot_name;
        this.boot_command=boot_command;

    }

    public void setBoot_id(int boot_id){
        this.boot_id=boot_id;
    }
    public void setBoot_name(String boot_name){
        this.boot_name=boot_name;
    }
    public void setBoot_command(String boot_command){
        this.boot_command=boot_command;
    }
    public void setCreatedAt(String created_at){
        this.created_at=created_at;
    }

    /**
     * Widens the int id to long, matching the long ids DatabaseHelper takes for lookups, updates
     * and deletes.
     */
    public long getBoot_id(){return boot_id;}
    public String getBoot_name(){return boot_name;}
    public String getBoot_command(){return boot_command;}

}
