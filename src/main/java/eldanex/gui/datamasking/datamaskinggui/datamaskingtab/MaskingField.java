package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.ui.FeatureFlags;
import t3.common.ImportVersionException;
import t3.utils.ModelObserver;
import t3.utils.ObservableModel;
import app.utils.docsview.FieldTypeIcons;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import t3.utils.sqlexport.model.MongoField;
import t3.utils.sqlexport.model.MongoType;
import t3.utils.sqlexport.model.MongoTypes;

/**
 * A node of a tree structure that contains configuration information for how to mask a {@link MongoField} element and any
 * children.
 */
public class MaskingField extends StageNode implements ObservableModel {

   /**
    * The field whose masking this node defines
    */
   private MongoField                        mongoField;

   /**
    * Whether child fields of this field should be masked out
    */
   private boolean                           ignoreChildren;

   /**
    * Whether array elements of this field should be masked out
    */
   private boolean                           ignoreIndices;

   /**
    * Any type mappings for this field, including its object/array configuration
    * type and any subtypes
    */
   private LinkedHashSet<MappingAction>      typeMappings     = new LinkedHashSet<>();

   /**
    * A list of object observing this node
    */
   private final List<ModelObserver>         observers        = new ArrayList<>();

   /**
    * Whether to notify observer when this object is updated
    */
   private boolean                           notifyEnabled    = true;

   /**
    * The value to use as the index for no index
    */
   private static final int                  NONE             = -1;

   /**
    * Internal cache which lazy-loads count if <code>-1</code> is set
    */
   protected int                             cachedCount      = 0;


   /**
    * Constructs root of the tree
    */
   private MaskingField( MongoField mongoField, MaskingTab tab ) {
      // Delegating with a null parent skips observer registration there, so the tab composite and
      // the tab observer are attached here instead.
      this(null, mongoField);
      this.setBaseTreeComposite(tab);
      this.addObserver(tab);
   }


   /**
    * Constructs child of non-root
    */
   public MaskingField( MaskingField parent, MongoField mongoField ) {
      this.parent = parent;
      this.mongoField = mongoField;
      this.ignoreChildren = false;

      // A child inherits the tree composite of its nearest non-virtual ancestor and registers it
      // as an observer, so every node in one tree reports to the same composite.
      if ( parent != null ) {
         this.setBaseTreeComposite(getParentField().getBaseTreeComposite());
         this.addObserver(this.getBaseTreeComposite());
      }

      // Each type the field carries starts with one NOT_MASKED mapping, so a fresh node is never
      // masked and getIcon always finds at least one mapping when the field has a type.
      for( final MongoType type : mongoField.getTypes() ) {
         typeMappings.add(MappingAction.create(type, MaskingMethod.NOT_MASKED, true));
      }
   }


   /**
    * Indicates whether this node has children, directly or indirectly. This is
    * true 1) if this is not a leaf or 2) if this is a virtual branch that yields
    * children
    */
   @Override
   public boolean hasChildren() {
      // Virtual nodes are counted as children here, so a field whose only child is an empty
      // virtual node still reports true.
      return !children.isEmpty();
   }


   /**
    * Indicates whether this value is being masked
    */
   public boolean isMasked() {
      return typeMappings.stream().anyMatch(action -> action.getMaskingMethod() != MaskingMethod.NOT_MASKED);
   }


   /**
    * Sets the parent ({@link StageNode#parent}) for the node
    *
    * @param parent
    *            The parent to set
    */
   public MaskingField setParent( StageNode parent ) {
      this.parent = parent;
      // The composite is taken from getParentField, which skips virtual nodes, so passing a
      // VirtualNode as parent still links this node to the real ancestor's composite.
      if ( parent != null ) {
         this.setBaseTreeComposite(getParentField().getBaseTreeComposite());
      }
      notifyObservers();
      return this;
   }


   /**
    * Accesses the first ancestor that is not virtual or root of tree
    *
    */
   public MaskingField getParentField() {
      StageNode node = parent;
      // Walks up through any chain of virtual nodes; the cast below holds only because every
      // non-virtual node in this tree is a MaskingField.
      while ( node != null && node.isVirtual() )
         node = node.getLogicalParent();

      if ( node == null )
         return null;

      return (MaskingField) node;
   }


   /**
    * A getter for the {@link MaskingField#mongoField} field
    */
   public MongoField getMongoField() {
      return mongoField;
   }


   /**
    * Sets the field in {@link MaskingField#mongoField}
    *
    * @param mongoField
    *            The field to set
    */
   public MaskingField setMongoField( MongoField mongoField ) {
      this.mongoField = mongoField;
      notifyObservers();
      return this;
   }


   /**
    * Returns the masking method associated with a type (if it exists)
    *
    * @param type
    *            The type to find the {@link MaskingMethod} for
    */
   public Optional<MaskingMethod> findMaskingMethod( MongoType type ) {
      // Matches on identity of the MongoType, not equality, so an equal but distinct type instance
      // yields empty.
      final Optional<MappingAction> mapping = this.typeMappings.stream().filter(action -> action.getMongoType() == type)
            .findAny();
      if ( mapping.isEmpty() )
         return Optional.empty();
      return Optional.of(mapping.get().getMaskingMethod());
   }


   /**
    * Returns a copy of the list of direct children of this node
    */
   @Override
   public synchronized List<StageNode> getChildren() {
      return new ArrayList<>(children);
   }


   /**
    * Returns the direct children of this node that are {@link MaskingField} instances
    */
   public synchronized List<MaskingField> getChildFields() {
      return this.children.stream().filter(MaskingField.class::isInstance).map(MaskingField.class::cast).collect(Collectors.toList());
   }


   /**
    * Swaps this node with its sibling below in the tree within the parent's
    * {@link StageNode#children} list that it inherits
    */
   public synchronized boolean moveDown() {
      // The swap goes through the parent's live children list, while nextSibling looked in a copy;
      // both orders agree because the copy is taken under the same lock and nothing else changes
      // it in between.
      final StageNode sibling = nextSibling().orElse(null);
      if ( sibling == null )
         return false;

      final StageNode parent = getParent();

      Collections.swap(parent.children, parent.children.indexOf(this), parent.children.indexOf(sibling));
      return true;
   }


   /**
    * Swaps this node with its sibling above in the tree within the parent's
    * {@link StageNode#children} list that it inherits
    */
   public synchronized boolean moveUp() {
      final StageNode sibling = previousSibling().orElse(null);
      if ( sibling == null )
         return false;

      final StageNode parent = getParent();

      Collections.swap(parent.children, parent.children.indexOf(this), parent.children.indexOf(sibling));
      return true;
   }


   /**
    * Returns USER-view index of the node
    *
    * @return {@link #NONE} if the node does not have a parent yet or the index could not be determined
    */
   public int getIndex() {
      final MaskingField root = getParentField();
      if ( root == null )
         return MaskingField.NONE;

      try {
         // Directly attached children, which happens only under the root, use their position in
         // the root's list, virtual nodes included in the count.
         if ( !parent.isVirtual() )
            return root.children.indexOf(this);

         // Below a virtual node the index is the position inside that virtual node, so indices and
         // sub-fields are numbered separately, each from 0.
         if ( this.isIndex() )
            return this.indexInVirtualNode(this, root, VirtualNodeKind.VIRTUAL_INDICES);
         return this.indexInVirtualNode(this, root, VirtualNodeKind.VIRTUAL_SUB_FIELDS);
      } catch ( final Exception e ) {
         Logger.error(e);
      }
      return MaskingField.NONE;
   }


   /**
    * Returns and index of a {@link MaskingField} within a {@link MaskingField}
    * accounting that child and parents are separated by a {@link VirtualNode} insert
    * with the type given
    *
    * @param childNode
    *            The node to compare for an index
    * @param parentNode
    *            The node to search within
    */
   private int indexInVirtualNode( MaskingField childNode, MaskingField parentNode, VirtualNodeKind type ) {
      final Optional<StageNode> optional = parentNode.getChildren().stream().filter(VirtualNode.class::isInstance)
            .filter(p -> ((VirtualNode) p).getVirtualType() == type).findAny();
      if ( optional.isEmpty() )
         throw new IllegalStateException("\"childNode\" does not have a corresponding type virtual parent");

      // Yields -1 (equal to NONE) when the child is not among that virtual node's children.
      return ((VirtualNode) optional.get()).children.indexOf(childNode);
   }


   /**
    * Returns count of the {@link MaskingField} children (including those below
    * virtual children) that qualify as being counted.
    * <p>
    * Only fields that are masked and whose parent is not recorded as ignoring
    * them are counted, to avoid double counting in the case of fields with
    * types Object and Array.
    * <p>
    * Potential recounts are avoided by caching count
    */
   public int getMaskedCount() {
      // NONE doubles as the "stale" marker; 0 is a valid cached value, so a fresh node with
      // cachedCount 0 reports 0 without computing.
      if ( cachedCount == MaskingField.NONE )
         computeMaskedCount();

      return cachedCount;
   }


   /**
    * Calculates count of the {@link MaskingField} children that qualify as
    * being counted
    */
   private void computeMaskedCount() {
      final List<StageNode> list = new ArrayList<>();
      // Virtual nodes are flattened one level so fields under an INDICES or SUB_FIELDS node count
      // as direct children.
      for( final StageNode node : children ) {
         if ( node.isVirtual() )
            list.addAll(node.getChildren());
         else
            list.add(node);
      }

      this.cachedCount = (int) list.stream().filter(p -> p instanceof MaskingField).map(MaskingField.class::cast).filter(u -> {
         // The root field always passes the filter since it has no parent field to consult.
         if ( u == u.getBaseTreeComposite().rootField )
            return true;
         // Indices under a parent that ignores indices are skipped, and any child of a parent that
         // ignores children is skipped, so a masked array or object is counted once rather than
         // once per element.
         if ( u.isIndex() && u.getParentField().isIgnoringIndices() )
            return false;
         return !u.getParentField().isIgnoringChildren();
      }).filter(MaskingField::isMasked).count();
   }


   /**
    * Returns the type mapping whose type has the given field type (if it
    * exists).
    *
    * @param match
    *            The field type to find the {@link MappingAction} for
    * @return The first matching type mapping for the given field type
    */
   public Optional<MappingAction> findMapping( FieldType match ) {
      // Matches on the field type rather than the MongoType instance, so any mapping of that kind
      // qualifies; with several, findAny gives no particular one.
      final Optional<MappingAction> mapping = this.typeMappings.stream().filter(action -> action.getMongoType().getFieldType() == match)
            .findAny();
      if ( mapping.isEmpty() )
         return Optional.empty();
      return mapping;

   }


   /**
    * Determines if any type mapping of this node uses a particular method
    *
    * @param method
    *            The method to check whether or not it is used by this node
    */
   public boolean usesMethod( MaskingMethod method ) {
      return typeMappings.stream().anyMatch(action -> action.getMaskingMethod() == method);
   }


   /**
    * Returns whether we are ignoring children
    */
   public boolean isIgnoringChildren() {
      return this.ignoreChildren;
   }


   /**
    * Returns whether we are ignoring indices
    */
   public boolean isIgnoringIndices() {
      return this.ignoreIndices;
   }


   /**
    * Sets whether children are ignored and notifies observers
    *
    * @param value
    *            The new value for ignoring children
    */
   @Override
   public void setIgnoreChildren( boolean value ) {
      applyIgnoreChildren(value);
      notifyObservers();
   }


   /**
    * Passes the given value on to all descendants that have children (when
    * false, each descendant field takes back the flags of its own mappings) and
    * then sets whether children are ignored
    *
    * @param value
    *            The new value for ignoring children
    */
   private void applyIgnoreChildren( boolean value ) {
      // Breadth-first walk over the copied child list; while ignored, every descendant with
      // children, virtual nodes included, gets both flags, as this node's mask covers all of it.
      final LinkedList<StageNode> stack = new LinkedList<>(getChildren());

      while ( !stack.isEmpty() ) {
         final StageNode node = stack.pop();

         if ( node != this && node.hasChildren() ) {
            // No longer covered from here, a descendant field keeps the flags of its own masked
            // object or array, and passes them on below itself.
            if ( !value && node instanceof MaskingField ) {
               ((MaskingField) node).syncIgnoreFlags();
               continue;
            }
            // Setting a descendant's flags recurses through its own subtree and notifies its
            // observers, so deep trees are visited and notified repeatedly.
            node.setIgnoreChildren(value);
            node.setIgnoreIndices(value);
         }

         for( final StageNode child : node.getChildren() )
            stack.addLast(child);
      }

      // This node's own flag is set last and only the one flag, leaving its ignoreIndices
      // untouched.
      ignoreChildren = value;
   }


   /**
    * Sets whether indices are ignored and notifies observers
    *
    * @param value
    *            The new value for ignoring indices
    */
   @Override
   public void setIgnoreIndices( boolean value ) {
      applyIgnoreIndices(value);
      notifyObservers();
   }


   /**
    * Passes the given value on to all descendants that have children (when
    * false, each descendant field takes back the flags of its own mappings) and
    * then sets whether indices are ignored
    *
    * @param value
    *            The new value for ignoring indices
    */
   private void applyIgnoreIndices( boolean value ) {
      // Same walk as applyIgnoreChildren; descendants again receive both flags.
      final LinkedList<StageNode> stack = new LinkedList<>(getChildren());

      while ( !stack.isEmpty() ) {
         final StageNode node = stack.pop();

         if ( node != this && node.hasChildren() ) {
            if ( !value && node instanceof MaskingField ) {
               ((MaskingField) node).syncIgnoreFlags();
               continue;
            }
            node.setIgnoreIndices(value);
            node.setIgnoreChildren(value);
         }

         for( final StageNode child : node.getChildren() )
            stack.addLast(child);
      }

      ignoreIndices = value;
   }


   /**
    * Internal method that ensures that notifications are turned off during the
    * model change. This is to avoid spamming observers of model until model has
    * been updated.
    *
    * @see #applyIgnoreFlags()
    */
   public void syncIgnoreFlags() {
      // Notifications are off while the flags change and turned back on in finally, which itself
      // sends one notification.
      this.setNotifyEnabled(false);

      try {
         this.applyIgnoreFlags();
      } finally {
         this.setNotifyEnabled(true);
      }
   }


   /**
    * Sets the ignore flags from the array and object type mappings in
    * {@link #typeMappings}: a masked array type ignores indices, a masked
    * object type ignores children.
    */
   private void applyIgnoreFlags() {
      final Optional<MappingAction> arrayAction = findMapping(FieldType.ARRAY);
      final Optional<MappingAction> objectAction = findMapping(FieldType.OBJECT);
      // A missing ARRAY mapping clears ignoreIndices and a missing OBJECT mapping clears
      // ignoreChildren, so flags follow the mappings exactly.
      if ( arrayAction.isPresent() )
         setIgnoreIndices(arrayAction.get().getMaskingMethod() != MaskingMethod.NOT_MASKED);
      else
         setIgnoreIndices(false);

      // Because setIgnoreChildren also pushes ignoreIndices to descendants, this second call
      // decides the descendants' index flag too.
      if ( objectAction.isPresent() )
         setIgnoreChildren(objectAction.get().getMaskingMethod() != MaskingMethod.NOT_MASKED);
      else
         setIgnoreChildren(false);

      if ( arrayAction.isEmpty() && objectAction.isEmpty() ) {
         setIgnoreChildren(false);
         setIgnoreIndices(false);
      }
   }


   /**
    * Returns a set of types without configuration that is associated with this
    * masking field.
    */
   public LinkedHashSet<MongoType> getPlainTypes() {
      // Set semantics drop duplicate plain types, while LinkedHashSet keeps first-seen order.
      return this.typeMappings.stream().map(MappingAction::toPlainType).collect(LinkedHashSet::new, HashSet::add, HashSet::addAll);
   }


   /**
    * The mapping of each type of the field, in the order the types were found; a copy, so
    * changing it changes nothing.
    */
   public LinkedHashSet<MappingAction> getMappingActions() {
      return new LinkedHashSet<>(typeMappings);
   }


   /**
    * Whether the field sits below another field rather than at the top of the document.
    */
   public boolean isNestedField() {
      final MaskingField parentField = getParentField();
      return parentField != null && parentField.getParentField() != null;
   }


   /**
    * Whether the field may be edited, given the masks of the fields above it.
    */
   public MaskingState getMaskingState() {
      return MaskingState.of(this);
   }


   /**
    * Same as {@link #getMappingActions()}.
    */
   public LinkedHashSet<MappingAction> getActions() {
      return getMappingActions();
   }


   /**
    * Set {@link #typeMappings} to the given set
    *
    * @param types
    *            The set of mappings to set as {@link #typeMappings}
    */
   public MaskingField setTypeMappings( LinkedHashSet<MappingAction> types ) {
      return this.updateTypeMappings(types, true);
   }


   /**
    * Set {@link #typeMappings} to the given set
    *
    * @param types
    *            The set of mappings to set as {@link #typeMappings}
    * @param autoModelGen
    *            Whether to invalidate the cached counts when the masked
    *            state changes
    */
   public MaskingField updateTypeMappings( LinkedHashSet<MappingAction> types, boolean autoModelGen ) {
      Objects.requireNonNull(types, "There must be at least an empty typeMappings set");
      // The finally re-enables notifications, which sends exactly one notification after the swap
      // even when applying throws.
      this.setNotifyEnabled(false);

      try {
         applyTypeMappings(types, autoModelGen);
      } finally {
         this.setNotifyEnabled(true);
      }
      return this;
   }


   /**
    * (see {@link #updateTypeMappings(LinkedHashSet, boolean)}) but
    * notifications are not suspended
    */
   private void applyTypeMappings( LinkedHashSet<MappingAction> types, boolean autoModelGen ) {
      // Named root but holds the nearest non-virtual ancestor; null for the tree root, which the
      // cache writes below do not guard against.
      final MaskingField root = getParentField();

      /* If the masked state of this field changes, the cached counts of this
       * field and its parent are invalidated */
      if ( autoModelGen ) {
         // currently holds "not masked now", so the checks below compare unmasked-now with
         // masked-after and the reverse.
         final boolean currently = !isMasked();
         final boolean future = types.stream().anyMatch(action -> action.getMaskingMethod() != MaskingMethod.NOT_MASKED);

         // Unmasked now and masked after: the masked state flips on, so counts are invalidated.
         if ( currently && future ) {
            root.cachedCount = MaskingField.NONE;
            this.cachedCount = MaskingField.NONE;
         } else if ( !currently && !future ) {
            root.cachedCount = MaskingField.NONE;
            this.cachedCount = MaskingField.NONE;
         }
      }

      // The given set is stored as is, not copied, so later changes to it by the caller show up
      // here.
      typeMappings = types;
   }


   /**
    * Accesses a representative icon for this node (based on its set
    * {@link #typeMappings})
    */
   public Image getIcon() {
      // An empty mapping set is treated as a broken node rather than given a default icon.
      if ( typeMappings.isEmpty() )
         throw new IllegalStateException("There must be at least one type mapping defined");

      if ( typeMappings.size() == 1 )
         return typeMappings.iterator().next().getTypeIcon();
      return FieldTypeIcons.iconFor(FieldType.MULTIPLE);
   }


   /**
    * Deletes a node with the given value from the tree leaving behind a consistent
    * state
    *
    * @param node
    *            The node TO BE REMOVED
    * @return Whether a node was deleted from tree
    */
   public boolean removeChild( MaskingField node ) {
      Objects.requireNonNull(node);

      final boolean found = this.detachChild(node);
      // The composite observer is removed only from the detached node, not from its descendants.
      if ( found ) {
         node.removeObserver(getBaseTreeComposite());
         // Only removing a masked child can change the count, so an unmasked one keeps the cache.
         if ( node.isMasked() )
            this.cachedCount = MaskingField.NONE;
      }
      // Observers are notified even when nothing was found and removed.
      notifyObservers();

      return found;
   }


   /**
    * Removes the node from {@link #children}, looking inside the matching
    * {@link VirtualNode} when virtual children exist
    *
    * @param node
    *            The object to be removed
    * @return Whether node was removed in the tree
    */
   private boolean detachChild( MaskingField node ) {
      /* Case: No vNodes to pierce */
      if ( children.stream().noneMatch(StageNode::isVirtual) )
         return children.remove(node);

      /* Case: vNode should be INDEX */
      if ( node.isIndex() ) {
         // Indices can only live under the VIRTUAL_INDICES node; if that node is absent the tree
         // is inconsistent and this throws.
         final Optional<VirtualNode> optional = children.stream().filter(StageNode::isVirtual).map(VirtualNode.class::cast)
               .filter(acc -> acc.getVirtualType() == VirtualNodeKind.VIRTUAL_INDICES).findAny();
         if ( optional.isEmpty() )
            throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_INDICES");

         final VirtualNode acc = (VirtualNode) optional.get();
         final boolean deleted = acc.children.remove(node);

         /* We don't have any pieces left in this access - let's get rid of them */
         if ( deleted && acc.children.isEmpty() ) {
            final StageNode parent = acc.getLogicalParent();
            if ( parent instanceof MaskingField )
               parent.children.remove(acc);
         }

         return deleted;
      }

      /* Case: vNode should be SUB_FIELDS */
      final Optional<VirtualNode> optional = children.stream().filter(StageNode::isVirtual).map(VirtualNode.class::cast)
            .filter(acc -> acc.getVirtualType() == VirtualNodeKind.VIRTUAL_SUB_FIELDS).findAny();
      if ( optional.isEmpty() )
         throw new IllegalStateException("The current CNode must have a VNode with virtualType == VIRTUAL_SUB_FIELDS");

      final VirtualNode acc = (VirtualNode) optional.get();
      final boolean deleted = acc.children.remove(node);

      /* We don't have any pieces left in this access - let's get rid of them */
      if ( deleted && acc.children.isEmpty() ) {
         final StageNode parent = acc.getLogicalParent();
         if ( parent instanceof MaskingField )
            parent.children.remove(acc);
      }

      return deleted;
   }


   /**
    * Add node to {@link #children}. If {@link VirtualNode} lacks
    * corresponding virtual intermediary (or immediate for root nodes), one will
    * be created
    *
    * @param node
    *            The node TO BE INSERTED
    */
   @Override
   public synchronized void addChild( MaskingField node ) {
      Objects.requireNonNull(node, "node cannot be null");

      /* For non-leaf nodes we'll want to add a non-virtual node
       * they only have one type of potential content type. */
      if ( parent == null ) {
         children.add(node);
         if ( node.isMasked() )
            this.cachedCount = MaskingField.NONE;
         node.setParent(this);
      } else {
         /* Type Array should be linked with access INDEX otherwise it's SUB_FIELDS */
         if ( mongoField.getType().getFieldType() == FieldType.ARRAY )
            this.addToVirtualNode(node, VirtualNodeKind.VIRTUAL_INDICES);
         else
            this.addToVirtualNode(node, VirtualNodeKind.VIRTUAL_SUB_FIELDS);
      }

      notifyObservers();
   }


   /**
    * NONE appends at the end of the children or the virtual node.
    */
   public synchronized void addChildNode( MaskingField node, boolean isIndex ) {
      this.insertChildNode(node, isIndex, MaskingField.NONE);
   }


   public synchronized void insertChildNode( MaskingField node, boolean isIndex, int index ) {
      Objects.requireNonNull(node, "node cannot be null");
      // For the root the index is a position in the root's children list and the cache is
      // invalidated whether or not the node is masked.
      if ( parent == null ) {
         if ( index == MaskingField.NONE )
            children.add(node);
         else
            children.add(index, node);
         node.setParent(this);
         cachedCount = MaskingField.NONE;
      } else if ( isIndex ) {
         this.insertIntoVirtualNode(node, VirtualNodeKind.VIRTUAL_INDICES, index);
      } else {
         this.insertIntoVirtualNode(node, VirtualNodeKind.VIRTUAL_SUB_FIELDS, index);
      }

      notifyObservers();
   }


   /**
    * Adds node with a {@link VirtualNode} with type given in case one does
    * not exist
    * <p>
    * It is assumed that {@link #parent} is not null
    *
    * @param node
    *            The node TO BE ADDED
    * @param type
    *            The type of virtual parent of the node
    */
   private void addToVirtualNode( MaskingField node, VirtualNodeKind type ) {
      this.insertIntoVirtualNode(node, type, MaskingField.NONE);
   }


   /**
    * When a new virtual node is created the same index positions it in this node's children and
    * the field inside it, so index must be valid for both lists.
    */
   private void insertIntoVirtualNode( MaskingField node, VirtualNodeKind type, int index ) {
      // The 'access' this node will be [possibly] a child of.
      Optional<VirtualNode> optional = children.stream().filter(VirtualNode.class::isInstance).map(VirtualNode.class::cast)
            .filter(acc -> acc.getVirtualType() == type).findAny();

      final VirtualNode acc;
      if ( optional.isEmpty() ) {
         acc = new VirtualNode(type);
         if ( index == MaskingField.NONE )
            children.add(acc);
         else
            children.add(index, acc);
      } else {
         acc = optional.get();
      }

      // The owner is set on every insert, so an existing virtual node is re-owned by this node
      // too.
      acc.setOwner(this);

      if ( node.isMasked() )
         this.cachedCount = -1;

      if ( index == MaskingField.NONE )
         acc.addChild(node);
      else
         acc.addChildAt(index, node);

      // The node's parent becomes the virtual node, so its getParentField skips to this node.
      node.setParent(acc);

      // Take over the base tree composite of the added node
      this.setBaseTreeComposite(node.getBaseTreeComposite());
      if ( getBaseTreeComposite() != null )
         node.addObserver(getBaseTreeComposite());
   }


   public synchronized void insertChild( MaskingField node, int index ) {
      this.insertChildNode(node, node.isIndex(), index);
   }


   /**
    * Indicates whether this node is root
    *
    * @return Whether this node is root of its tree
    */
   @Override
   public boolean isRoot() {
      return getBaseTreeComposite().rootField == this;
   }


   /**
    * Always returns <code>false</code> as this node is not virtual
    */
   @Override
   public boolean isVirtual() {
      return false;
   }


   /**
    * Returns whether this node is index or not. For the root node the return value is <code>false</code>. A <i>index</i>
    * is a MaskingField which parent is a {@link VirtualNode} with the vType {@link VirtualNodeKind#VIRTUAL_INDICES} set.
    */
   public boolean isIndex() {
      /* If root of tree don't know */
      if ( parent == null && this == getBaseTreeComposite().getRootField() )
         return false;

      /* If this is non-root we should always have a parent */
      if ( parent == null )
         throw new IllegalStateException("Non-root node does not have parent - not fully initialized?");

      /* After input assertions we can query */
      if ( parent.isVirtual() )
         return ((VirtualNode) parent).getVirtualType() == VirtualNodeKind.VIRTUAL_INDICES;

      return false;
   }


   /**
    * Returns a root clone of the tree
    */
   public MaskingField cloneTree() {
      // The clone is built through the serialised map, so it gets no tab, composite or observers.
      return MaskingField.fromMap(this.toMap());
   }


   /**
    * Utility method for building a {@link Map} instance containing the node's properties
    */
   @Override
   public Map toMap() {
      final Map map = new HashMap<>();
      // Version 2 marks the current format; fromMap reads maps without it or below 2 as legacy.
      map.put("version", 2);
      map.put("mongoField", FeatureFlags.writeField(this.mongoField));
      map.put("ignoreChildren", this.ignoreChildren);
      map.put("ignoreIndices", this.ignoreIndices);
      map.put("children", this.children.stream().map(StageNode::toMap).collect(Collectors.toList()));
      map.put("listOfTypeMappings",
            (this.typeMappings.stream().map(MappingAction::toMap)).collect(Collectors.toList()));

      return map;
   }


   /**
    * Builds a rooted structure from a {@link Map}. Maps without a version or with a version below 2 are first read in
    * the legacy format; if that fails the current format is used.
    */
   static MaskingField fromMap( Map m ) {
      Object version = m.get("version");
      // A version stored as anything other than an Integer fails this cast.
      if ( version == null || (Integer) version < 2 ) {
         try {
            // If the legacy read fails, the error is logged and the same map is then read in the
            // current format.
            return fromLegacyMap(m, null);
         } catch ( Exception e ) {
            Logger.error(e, "Failed to deserialize node");
         }
      }
      return new MaskingField(m);
   }


   /**
    * Blank constructor.
    */
   private MaskingField() {
   }


   /**
    * Renders this {@link MaskingField} from a {@link Map}-object
    */
   private MaskingField( Map m ) {
      // Absent keys leave defaults: no field, both flags false and the constructor's empty mapping
      // set.
      final Object mongoFieldObj = m.get("mongoField");
      final Object ignoreChildrenObj = m.get("ignoreChildren");
      final Object ignoreIndicesObj = m.get("ignoreIndices");
      final Object children = m.get("children");

      if ( mongoFieldObj != null )
         this.mongoField = FeatureFlags.readField((Map) mongoFieldObj);
      if ( ignoreChildrenObj != null )
         this.ignoreChildren = (boolean) ignoreChildrenObj;
      if ( ignoreIndicesObj != null )
         this.ignoreIndices = (boolean) ignoreIndicesObj;
      if ( children != null ) {
         for( final Object child : (List) children ) {
            final Map childMap = (Map) child;
            // Entries with a virtualType key are virtual nodes and are restored onto this node;
            // others are fields added through addChild.
            if ( childMap.containsKey("virtualType") )
               VirtualNode.restore(childMap, this);
            else {
               // This node has no parent while being built, so addChild attaches every field
               // directly rather than through a virtual node.
               this.addChild(MaskingField.fromMap(childMap));
            }
         }
      }

      /* Try to assign masking */
      try {
         // If the mappings are missing or unreadable the error is logged and the node keeps an
         // empty set, which makes getIcon throw later.
         this.typeMappings = ((List<Map>) m.get("listOfTypeMappings")).stream().map(MappingAction::deserialize)
               .collect(LinkedHashSet::new, HashSet::add, HashSet::addAll);
      } catch ( final Exception e ) {
         Logger.error(e, "Could not deserialize type mappings.");
      }
   }


   /**
    * Builds a {@link MaskingField} instance with its children and its type mapping from a {@link Map} in the legacy
    * format and adds it to the given parent, if any.
    *
    * @param node
    *            The map to read
    */
   private static MaskingField fromLegacyMap( Map node, StageNode parent ) {
      final MaskingField newValue = new MaskingField();
      final Object mongoFieldObj = node.get("mongoField");
      final Object dataMaskingMethodsObj = node.get("dataMaskingMethod");
      final Object transformationInfo = node.get("transformationInfo");
      final Object children = node.get("children");
      final Object fieldType = node.get("detectedFieldType");
      // The key read is "warnWhenUnmaskedObj", with the Obj suffix, exactly as stored in legacy
      // maps.
      final Object warnWhenUnmaskedObj = node.get("warnWhenUnmaskedObj");

      MongoField mongoField = FeatureFlags.readField((Map) mongoFieldObj);
      if ( mongoField == null )
         throw new ImportVersionException("No associated mongo field associated with this node could be found");
      newValue.setMongoField(mongoField);

      // The node is added to its parent before its mappings are set, so addChild sees the default
      // NOT_MASKED mappings and does not invalidate the count.
      if ( parent != null )
         parent.addChild(newValue);

      if ( children != null ) {
         // Children attach themselves to newValue through parent.addChild, so the return value is
         // not needed here.
         for( final Object childMap : (List) children )
            MaskingField.fromLegacyMap((Map) childMap, newValue);
      }

      // Assign mapping, note the deserialization of MaskingMethod
      final MaskingMethod dataMaskingMethod = MaskingMethod.fromString((String) dataMaskingMethodsObj);
      MongoType type;
      if ( fieldType != null )
         type = MongoField.toMongoType(new DocumentField2("", FieldType.fromString((String) fieldType)), false, true);
      else
         type = MongoTypes.DEFAULT_TYPE;
      // The mapping always uses the field's own type; the detected type only decides the boolean
      // flag, true when both field types match.
      MappingAction action = MappingAction.create(mongoField.getType(),
            dataMaskingMethod, type.getFieldType() == mongoField.getType().getFieldType());

      // Add transformation information to type mapping
      if ( transformationInfo == null )
         throw new ImportVersionException("No transformation information associated with this node could be found");
      action.setTransformationInfo(DMConfigurationInfoFactory.create((Map) transformationInfo));

      // Add warnWhenUnmasked to type mapping
      if ( warnWhenUnmaskedObj != null ) {
         action.setWarnWhenUnmasked((boolean) warnWhenUnmaskedObj);
      }

      // Replacing the mappings and syncing the flags after children exist lets the ignore flags
      // reach the whole loaded subtree.
      newValue.setTypeMappings(new LinkedHashSet(List.of(action))).syncIgnoreFlags();

      return newValue;
   }


   /**
    * @see ModelObserver
    */
   @Override
   public void addObserver( ModelObserver observer ) {
      Objects.requireNonNull(observer, "Cannot add observer: observer is null");
      observers.add(observer);
   }


   /**
    * @see ModelObserver
    */
   @Override
   public void removeObserver( ModelObserver observer ) {
      Objects.requireNonNull(observer, "Cannot remove observer: observer is null");
      observers.remove(observer);
   }


   /**
    * @see ModelObserver
    */
   @Override
   public void notifyObservers() {
      // While disabled, changes are dropped, not queued; re-enabling sends a single notification.
      if ( notifyEnabled ) {
         for( final ModelObserver observer : observers )
            observer.modelChanged(this);
      }
   }


   /**
    * Accesses the next sibling of the current node
    */
   private Optional<StageNode> nextSibling() {
      final StageNode parent = getParent();
      if ( parent == null )
         return Optional.empty();

      final List<StageNode> children = parent.getChildren();
      final int index = children.indexOf(this);
      // Also handles a node missing from the list: indexOf gives -1, which is not the last
      // position, so index + 1 returns the first child.
      if ( index == children.size() - 1 )
         return Optional.empty();

      return Optional.of(children.get(index + 1));
   }


   /**
    * Accesses the previous sibling of the current node
    */
   private Optional<StageNode> previousSibling() {
      final StageNode parent = getParent();
      if ( parent == null )
         return Optional.empty();

      final List<StageNode> children = parent.getChildren();
      final int index = children.indexOf(this);
      // A node missing from the list gives -1, and the get below then throws.
      if ( index == 0 )
         return Optional.empty();

      return Optional.of(children.get(index - 1));
   }


   /**
    * Sets whether to notify the observers when the model is
    * updated
    *
    * @param value
    *            <code>true</code> to enable notification
    */
   public void setNotifyEnabled( boolean value ) {
      notifyEnabled = value;
      if ( value )
         notifyObservers();
   }


   /**
    * Sets the parent of this node
    *
    * @return {@link #setParent(StageNode)}
    */
   @Override
   public StageNode setParentNode( StageNode node ) {
      return setParent(node);
   }


   /**
    * Returns the first ancestor that is not virtual
    *
    * @return {@link #getParentField()}
    */
   @Override
   public StageNode getLogicalParent() {
      return getParentField();
   }
}
