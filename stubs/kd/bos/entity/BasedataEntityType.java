// Stand-in for the host platform: the type of a base data entity, which knows its name property.
package kd.bos.entity;

public class BasedataEntityType extends EntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    /** The property holding a row's name: name, for every base data entity here. */
    public String getNameProperty() {
        return "name";
    }
}
