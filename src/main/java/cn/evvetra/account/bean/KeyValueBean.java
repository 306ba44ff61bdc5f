/*
 * Holds a name paired with three long values, all public mutable fields.
 */
package cn.evvetra.account.bean;

public class KeyValueBean {
    public String name;
    public long value1;
    public long value2;
    public long value3;
}
