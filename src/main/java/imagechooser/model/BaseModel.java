/*
 * Empty public class with no fields or methods, which other classes can extend.
 */
package imagechooser.model;

public class BaseModel {

}
