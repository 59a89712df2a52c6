/*
 * Value key made of a class, a name and an Integer revision. It works in hash-based collections
 * because equals and hashCode use the same three fields and both accept nulls.
 */
package com.apptimize;

class ResourceKey {
    private final Class<?> type;
    private final String name;
    private final Integer revision;

    public ResourceKey(Class<?> type, String name, Integer revision) {
        this.type = type;
        this.name = name;
        this.revision = revision;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a ResourceKey.
        if (o == null || getClass() != o.getClass()) return false;

        ResourceKey that = (ResourceKey) o;

        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return !(revision != null ? !revision.equals(that.revision) : that.revision != null);

    }

    @Override
    public int hashCode() {
        boolean flag = LogEntry.flag;
        // Null fields count as 0. With type and name null and revision 5, the result is
        // 31*(31*0+0)+5 = 5.
        int result = (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (revision != null ? revision.hashCode() : 0);
        // Toggles the shared flag as a side effect
        if(BaseTask.flag) LogEntry.flag = !flag;
        return result;
    }
}
