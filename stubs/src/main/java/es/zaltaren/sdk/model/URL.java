// Stand-in for the maker's positioning SDK: the address of a resource file (floor plan, logo, icon).
package es.zaltaren.sdk.model;

public class URL {

    private final String url;

    public URL(String url) {
        this.url = url;
    }

    public String asStringURL() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof URL)) return false;
        return url.equals(((URL) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
