package kd.fi.bd.model.schema.property;

/** The property type of a basedata reference in an entity type built at run time. */
public class BaseDataProp {
}
