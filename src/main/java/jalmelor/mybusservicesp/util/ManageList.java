/*
 * Declares an empty public class that holds no state and defines no behaviour.
 */
package jalmelor.mybusservicesp.util;

public class ManageList {
}
