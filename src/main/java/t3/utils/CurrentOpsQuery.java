package t3.utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.docsview.TaskHandle;
import app.utils.document.DocumentField;
import t3.utils.query.core.PagedQuery;

/**
 * The result of reading a query: the documents read so far, how many were read, whether the
 * cursor ended, how long the read took, and the paging it was read with. A reader fills it; a
 * document view shows it and keeps it as its current result (its owner).
 */
public class CurrentOpsQuery
{
	private final PagedQuery query;
	private final List<DocumentField> documents = Collections.synchronizedList(new ArrayList<>());
	private volatile long readCount;
	private volatile boolean finished;
	private Duration duration = Duration.ZERO;
	private int batchSize;
	private int limit;
	private Object owner;
	private TaskHandle taskHandle;

	/** An empty result, for a view that shows nothing. */
	public CurrentOpsQuery()
	{
		this(null);
	}

	public CurrentOpsQuery(PagedQuery query)
	{
		this.query = query;
	}

	/** The query read; null for an empty result. */
	public PagedQuery getQuery()
	{
		return query;
	}

	public void addDocument(DocumentField document)
	{
		documents.add(document);
	}

	public List<DocumentField> getDocuments()
	{
		return documents;
	}

	/** The result itself, which holds the documents read. */
	public CurrentOpsQuery getOutput()
	{
		return this;
	}

	/** Counts one document read from the cursor. */
	public void recordRead()
	{
		readCount++;
	}

	public long getReadCount()
	{
		return readCount;
	}

	/** Marks that the cursor ended, so no further page exists. */
	public void finishReading()
	{
		finished = true;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public Duration getDuration()
	{
		return duration;
	}

	public void setDuration(Duration duration)
	{
		this.duration = duration;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public Object getOwner()
	{
		return owner;
	}

	/** The view that shows this result; null detaches it. */
	public void setOwner(Object owner)
	{
		this.owner = owner;
	}

	public TaskHandle getTaskHandle()
	{
		return taskHandle;
	}

	/** The request the result answers, so a view can drop answers to requests it replaced. */
	public void setTaskHandle(TaskHandle taskHandle)
	{
		this.taskHandle = taskHandle;
	}
}
