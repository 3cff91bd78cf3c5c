/*
 * An empty public class that declares no fields, methods or constructors.
 */
package jp.dralarel.rocknapp.database;

public class Reserved {
}
