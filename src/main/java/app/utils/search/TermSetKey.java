/*
 * Builds a cache key that compares arrays as unordered sets, so equal elements in any order or
 * repetition give equal keys. The hash is computed once, at construction.
 */
package app.utils.search;

import com.google.common.collect.Sets;

import java.util.Set;

class TermSetKey {
    private final int hash;
    private final Set terms;

    public TermSetKey(Object[] terms) {
        this.terms = Sets.newHashSet(terms);
        this.hash = this.terms.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TermSetKey that = (TermSetKey) o;

        // Comparing the stored hashes first skips the full set comparison for most unequal keys.
        if (hash != that.hash) return false;
        return terms != null ? terms.equals(that.terms) : that.terms == null;

    }

    @Override
    public int hashCode() {
        return hash;
    }


}
