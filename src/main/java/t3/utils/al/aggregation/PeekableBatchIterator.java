/*
 * Flattens batches from a supplier into single items with one item of lookahead; a null batch ends
 * the stream and empty batches are skipped.
 */
package t3.utils.al.aggregation;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

class PeekableBatchIterator
{
    private final Supplier batchSupplier;
    private final Queue pending = new LinkedList();
    private Object peeked;
    private boolean hasPeeked = false;
    public PeekableBatchIterator(Supplier batchSupplier)
    {
        this.batchSupplier = batchSupplier;
    }

    Object peek()
    {
        if(!hasPeeked)
        {
            peeked = fetchNext();
            hasPeeked = true;
        }
        return peeked;
    }

    Object next()
    {
        // next returns the peeked item and prefetches the following one; e.g. batches [a, b], [],
        // [c], then null give a, b, c, then null.
        Object next = peek();
        peeked = fetchNext();
        return next;
    }

    private Object fetchNext()
    {
        while(pending.isEmpty())
        {
            List newBatch = (List) batchSupplier.get();
            if(newBatch != null)
            {
                pending.addAll(newBatch);
            }
            else
            {
                break;
            }
        }
        if(pending.isEmpty())
        {
            // Null marks exhaustion, and later calls still ask the supplier again.
            return null;
        }
        else
        {
            return pending.remove();
        }
    }
}
