// Stand-in for the host platform: an entity's type, known by its name (the entity id).
package kd.bos.entity;

public class EntityType {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
