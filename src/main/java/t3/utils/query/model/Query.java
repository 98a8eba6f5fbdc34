package t3.utils.query.model;

/**
 * A query the user built or typed: a find or an aggregation on one collection. Code views,
 * explain and the result views take it as this type and look at its kind.
 */
public interface Query {

    /**
     * The query as mongo shell code, e.g. db.getCollection("c").find({...}).
     */
    String getScript();
}
