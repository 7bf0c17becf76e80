/*
 * Holds one row of the favourite command table: id, display name and shell command. DatabaseHelper
 * builds it when reading favCom rows and takes it for inserts and updates.
 */
package dbModel;

public class Fav {

    int    fav_id;
    String fav_name;
    String fav_command;
    String created_at;

    public  Fav() {
    }
    public  Fav(String fav_name,String fav_command){

        this.fav_name=fav_name;
        this.fav_command=fav_command;

    }
    public  Fav(int fav_id,String fav_name,String fav_command){

        this.fav_id=fav_id;
        this.fav_name=fav_name;
        this.fav_command=fav_command;

    }

    public void setFav_id(int fav_id){
        this.fav_id=fav_id;
    }
    public void setFav_name(String fav_name){
        this.fav_name=fav_name;
    }
    public void setFav_command(String fav_command){
        this.fav_command=fav_command;
    }

    public void setCreatedAt(String created_at){
        this.created_at=created_at;
    }

    /**
     * Returns the int id as long so it can go straight to DatabaseHelper's long-id methods.
     */
    public long getFav_id(){return fav_id;}
    public String getFav_name(){return fav_name;}
    public String getFav_command(){return fav_command;}

}
