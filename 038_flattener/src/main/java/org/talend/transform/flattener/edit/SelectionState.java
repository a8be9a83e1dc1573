package org.talend.transform.flattener.edit;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.talend.transform.flattener.model.FlattenNode;
import org.talend.transform.flattener.model.RepeatableElementModel;

/**
 * Selection state of primitive nodes contained in a repeatable element. <br>
 */
public class SelectionState implements Iterable<Integer> {

    /**
     * Fixed per-BitSet overhead in bytes, added to the word storage in getBitSetSize.
     */
    private static final int MIN_BITSET_SIZE = 41;
    private static final int DEFAULT_HASHMAP_CAPACITY = 16;
    private static final int NBR_OF_BITS_IN_LONG = 64;
    private static final int NBR_OF_BYTES_IN_LONG = 8;

    private Store store;
    private int size;
    private int maxUid;
    private boolean storeUids;

    /**
     * size is the expected number of set calls. After that many calls with one common value, the
     * store drops its per-uid data. maxUid sizes the bitsets, and storeUids keeps the uid set so
     * the state can be iterated.
     */
    public SelectionState(int size, int maxUid, boolean storeUids) {
        this.size = size;
        this.maxUid = maxUid;
        this.storeUids = storeUids;

        int estimatedBitSetSize = getBitSetSize(maxUid, storeUids);
        int estimatedHashMapSize = getHashMapSize(size);

        // Example: maxUid 100 with one bitset gives 41 + (100/64 + 1) * 8 = 57 bytes. A size of 3
        // gives 32 * 3 + 64 = 160 bytes, so bitsets win. A tie picks the hashmap.
        if (estimatedBitSetSize < estimatedHashMapSize) {
            // Prefer a BitSetStore if its size is lower that the estimated size of the hashmap.
            initBitSets(size, maxUid, storeUids);
        } else {
            // Else prefer a hashmap store
            initHashMap(size, storeUids);
        }
    }

    public int getSize() {
        return size;
    }

    public int getMaxUid() {
        return maxUid;
    }

    public boolean isStoreUids() {
        return storeUids;
    }

    private void initBitSets(int size, int maxUid, boolean storeUids) {
        store = new BitSetStore(size, maxUid, storeUids);
    }

    private void initHashMap(int size, boolean storeUids) {
        store = new HashMapStore(size, storeUids);
    }

    /**
     * Estimation of the internal size of a {@link BitSet}, considering that there is one or two bitsets.
     *
     * @param maxUid The maximal uid storable in the bitset.
     * @param storeUids If true, there are two bitsets with the same size
     * @return the estimated size in bytes
     */
    private int getBitSetSize(int maxUid, boolean storeUids) {

        // Bitset internal size is determined by the size of the internal 'words'.
        // One word is a long (64 bits) and so we need at least enough words for the maximal uid (starting from 0).
        int nbits = maxUid >= 0 ? maxUid : 0;

        int nbrOfBitsets = storeUids ? 2 : 1;

        // Example: maxUid 200 with storeUids gives (41 + (200/64 + 1) * 8) * 2 = (41 + 32) * 2 =
        // 146 bytes.
        return (MIN_BITSET_SIZE + (nbits / NBR_OF_BITS_IN_LONG + 1) * NBR_OF_BYTES_IN_LONG)
                        * nbrOfBitsets;
    }

    /**
     * Estimation of the internal size of an {@link HashMap}.
     * Every entry is estimated to take 32 bytes, plus 64 bytes for the hashmap instance itself.
     *
     * @param size The number of entries in the hashmap
     * @return the estimated size in bytes
     */
    private int getHashMapSize(int size) {

        return 32 * size + 64;
    }

    public void set(int uid, boolean selected) {
        store.set(uid, selected);
    }

    public boolean get(int uid) {
        return store.get(uid);
    }

    /**
     * In the BitSet path the bits are OR-ed in, so a selection bit can be added but never cleared,
     * and the set counter does not advance. Both paths end non-optimized, so get always reads
     * per-uid values afterwards.
     */
    public void set(BitSet uids, BitSet selection) {
        if (store instanceof BitSetStore) {
            ((BitSetStore) store).set(uids, selection);
            ((OptimizedStore) store).setNotOptim();
        } else {
            ((OptimizedStore) store).setNotOptim();
            uids.stream().forEach(uid -> store.set(uid, selection.get(uid)));
        }
    }

    /**
     * Set parameter model nodes selection with the selection attribute in the current object
     *
     * @param model the model whose nodes get the stored selection
     */
    public void apply(RepeatableElementModel model) {
        // Uids with no matching node in the model are skipped.
        Iterator<Integer> iterator = store.iterator();
        while (iterator.hasNext()) {
            Integer uid = iterator.next();
            FlattenNode node = model.findNodeWithUID(uid);
            if (node != null) {
                node.setSelected(store.get(uid));
            }
        }
    }

    public boolean isOptimized() {
        return store.isOptimized();
    }

    @Override
    public Iterator<Integer> iterator() {
        return store.iterator();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SelectionState [");
        sb.append("bitSetSize=").append(getBitSetSize(maxUid, storeUids));
        sb.append(", hashMapSize=").append(getHashMapSize(size));
        sb.append(", store=").append(store);
        sb.append(", size=").append(size);
        sb.append(", maxUid=").append(maxUid);
        sb.append(", storeUids=").append(storeUids);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Interface implemented by classes able to store a selection state.
     */
    private interface Store extends Iterable<Integer> {

        public void set(int uid, boolean selected);

        public boolean get(int uid);

        public boolean isOptimized();
    }

    /**
     * Utility class for Store implementation. Takes care of storing the nbr of items saved, and of the optimization
     * state.
     */
    private static abstract class OptimizedStore implements Store {

        private int size;
        private int counter = 0;
        private boolean firstValue;
        private boolean optim = true;

        protected OptimizedStore(int size) {
            this.size = size;
        }

        /**
         * While every value set so far equals the first, get returns that first value for any uid.
         * Once size values have been set without a difference, cleanForOptim drops the per-uid
         * data. A differing value switches the store to per-uid reads for good.
         */
        public void set(int uid, boolean selected) {
            if (counter == 0) {
                firstValue = selected;
            } else {
                if (optim && firstValue != selected) {
                    optim = false;
                }
            }
            internalSet(uid, selected);
            counter++;
            if (optim && counter == size) {
                cleanForOptim();
            }
        }

        protected abstract void internalSet(int uid, boolean selected);

        protected abstract void cleanForOptim();

        @Override
        public boolean get(int uid) {
            return optim ? firstValue : internalGet(uid);
        }

        protected abstract boolean internalGet(int uid);

        protected void setNotOptim() {
            optim = false;
        }

        @Override
        public boolean isOptimized() {
            return optim;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("OptimizedStore [");
            sb.append("size=").append(size);
            sb.append(", counter=").append(counter);
            sb.append(", firstValue=").append(firstValue);
            sb.append(", optim=").append(optim);
            sb.append(']');
            return sb.toString();
        }

    }

    /**
     * BitSet implementation of {@link Store}.
     */
    private static class BitSetStore extends OptimizedStore {

        private BitSet uids;
        private BitSet selection;

        protected BitSetStore(int size, int maxUid, boolean storeUids) {
            super(size);
            if (storeUids) {
                uids = new BitSet(maxUid);
            }
            selection = new BitSet(maxUid);
        }

        protected void set(BitSet uids, BitSet selection) {
            // Uids are merged only when this store keeps them and the caller passes them.
            if (this.uids != null && uids != null) {
                this.uids.or(uids);
            }
            if (this.selection == null) {
                // Rebuild the bits dropped by cleanForOptim; every uid set so far held the common value.
                this.selection = new BitSet();
                if (get(0) && this.uids != null) {
                    this.selection.or(this.uids);
                }
            }
            this.selection.or(selection);
        }

        @Override
        public void internalSet(int uid, boolean selected) {
            if (uids != null) {
                uids.set(uid);
            }
            selection.set(uid, selected);
        }

        @Override
        public boolean internalGet(int uid) {
            return selection.get(uid);
        }

        @Override
        protected void cleanForOptim() {
            // After cleanup get answers from firstValue, so the selection bits are no longer read.
            selection = null;
        }

        @Override
        public Iterator<Integer> iterator() {
            return uids.stream().iterator();
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("BitSetStore [");
            sb.append("uids=").append(uids);
            sb.append(", selection=").append(selection);
            sb.append(", ").append(super.toString());
            sb.append(']');
            return sb.toString();
        }
    }

    /**
     * HashMap implementation of {@link Store}.
     */
    private static class HashMapStore extends OptimizedStore {

        private Map<Integer, Boolean> uid2selection = new HashMap<>();

        private Set<Integer> uids;
        private boolean storeUids;

        protected HashMapStore(int size, boolean storeUids) {
            super(size);
            this.storeUids = storeUids;
        }

        @Override
        protected void internalSet(int uid, boolean selected) {
            uid2selection.put(uid, selected);
        }

        @Override
        protected boolean internalGet(int uid) {
            return uid2selection.get(uid);
        }

        @Override
        protected void cleanForOptim() {
            // The key-set view keeps the uids reachable for iteration after the map field is
            // cleared.
            if (storeUids)
                uids = uid2selection.keySet();
            uid2selection = null;
        }

        @Override
        public Iterator<Integer> iterator() {
            Iterator<Integer> iterator;
            // uid2selection is null once the store has been cleaned for optimization.
            if (uid2selection != null) {
                iterator = uid2selection.keySet().iterator();
            } else {
                iterator = uids.iterator();
            }
            return iterator;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("HashMapStore [");
            sb.append("uid2selection=").append(uid2selection);
            sb.append(", uids=").append(uids);
            sb.append(", ").append(super.toString());
            sb.append(']');
            return sb.toString();
        }
    }

}
