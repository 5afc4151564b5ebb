// Stand-in for the host platform: a long property of an entity type.
package kd.bos.entity.property;

public class LongProp {
    private String name;
    private boolean primaryKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }
}
