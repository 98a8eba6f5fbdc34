package app.utils.sql.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An ordered list of expressions: the tables of FROM, a function's arguments, the values of IN,
 * the fields of GROUP BY.
 */
public class ExprList extends Expr implements Iterable<Expr> {

    public ExprList() {
        super(new ArrayList<Expr>());
    }

    @SuppressWarnings("unchecked")
    public ExprList(Collection items) {
        this();
        items().addAll(items);
    }

    @SuppressWarnings("unchecked")
    private List<Expr> items() {
        return (List<Expr>) getValue();
    }

    public void add(Expr expr) {
        items().add(expr);
    }

    public Expr get(int index) {
        return items().get(index);
    }

    public int size() {
        return items().size();
    }

    public Stream<Expr> stream() {
        return items().stream();
    }

    @Override
    public Iterator<Expr> iterator() {
        return items().iterator();
    }

    @Override
    public void accept(ExprTreeVisitor visitor) {
        visitor.visitAll(this);
    }

    @Override
    public Object toBson(QueryContext context) {
        return stream().map(e -> e == null ? null : e.toBson(context)).collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return stream().map(String::valueOf).collect(Collectors.joining(", "));
    }
}
