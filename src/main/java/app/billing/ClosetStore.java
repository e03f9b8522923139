/*
 * Stores and reads the wardrobe data in a Realm database through one shared store object: clothing
 * category trees, outfit category trees, clothing entries, composed outfits, color tags and day
 * groups. Each model object is copied field by field into a Realm record class on insert and
 * update, and read methods build new model objects from the stored fields. initRealm has to run
 * before the other methods, because every one of them opens the default Realm that it configures.
 * Tree nodes keep their parent id in positionX and their order in positionY, and the root,
 * by-parent and delete-by-parent queries all filter on positionX. seedData builds the sample
 * trees, clothing entries and outfits by chaining the insert methods.
 */
package app.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.model.Anchor;
import app.model.Category;
import app.model.ClothesGroup;
import app.model.ClothesItem;
import app.model.ClothesRecord;
import app.model.ColorTag;
import app.model.Frame;
import app.model.Outfit;
import app.model.OutfitDetail;
import app.model.OutfitInfo;
import app.model.OutfitRecord;
import app.model.OutfitSummary;

import com.daldero.closet_outfit.R;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClosetStore {

    /**
     * Holds the one shared store; getInstance fills it on the first call and returns it
     * afterwards.
     */
    protected static ClosetStore instance = null;

    /**
     * Creates the store on the first call and returns that same object on every later call;
     * seedData reaches the insert methods through this accessor too.
     */
    public static ClosetStore getInstance() {
        if (instance == null)
            instance = new ClosetStore();

        return instance;
    }

    /**
     * Protected, so other classes get the store through getInstance unless they subclass it or
     * share its package.
     */
    protected ClosetStore() {
    }

    /**
     * Inserts a clothing category node as a new ClothesItem and returns its id. The id is one more
     * than the largest stored id, or 1 for an empty table; for example, stored ids 3 and 7 give 8.
     * The id carried by obj is not written, so callers such as seedData must use the returned id
     * to refer to the node.
     */
    public int addFrame(Context context, Frame obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(ClothesItem.class).max("id");
        // Fallback for an empty table, where max yields null; the lookup runs before the write
        // transaction opens.
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        // Sits between beginTransaction and commitTransaction because Realm only allows object
        // creation and field writes inside a write transaction.
        ClothesItem item = realm.createObject(ClothesItem.class);
        item.updateId(nextID);
        item.updateName(obj.getName());
        // The parent id is stored as positionX and the order as positionY. getFrame reads them back
        // in that order.
        item.updatePositionX(obj.getParentId());
        item.updatePositionY(obj.getOrder());

        // --- commit and return the new id
        realm.commitTransaction();
        // Returned after the commit so that the caller can use it as a parent id or category id in
        // later inserts.
        return nextID;
    }

    /**
     * Same scheme as addFrame, for outfit category nodes stored as ClothesRecord rows. They have
     * their own id sequence, so an anchor and a frame can share the same number.
     */
    public int addAnchor(Context context, Anchor obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(ClothesRecord.class).max("id");
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        ClothesRecord item = realm.createObject(ClothesRecord.class);
        item.updateId(nextID);
        item.updateName(obj.getName());
        // The parent id is stored as positionX and the order as positionY. getAnchor reads them
        // back in that order.
        item.updatePositionX(obj.getParentId());
        item.updatePositionY(obj.getOrder());

        // --- commit and return the new id
        realm.commitTransaction();
        return nextID;
    }

    /**
     * Inserts one clothing entry as an OutfitRecord and returns its new id; obj.getId() is
     * ignored. Fields are stored under other names: image into name, name into description,
     * category id into colorId, brand id into sortOrder and color into tags. The read methods
     * rebuild an OutfitInfo from these fields in that same order, so a change here must be matched
     * in getOutfitInfo, getOutfitInfos and getOutfitInfosByCategory.
     */
    public int addOutfitInfo(Context context, OutfitInfo obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(OutfitRecord.class).max("id");
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        OutfitRecord item = realm.createObject(OutfitRecord.class);
        item.updateId(nextID);
        item.updateName(obj.getImage());
        item.updateDescription(obj.getName());
        // colorId holds the id of the category node that the entry belongs to, and
        // getOutfitInfosByCategory filters on it.
        item.updateColorId(obj.getCategoryId());
        item.updatePrice(obj.getPrice());
        item.updateSortOrder(obj.getBrandId());
        item.updateTags(obj.getColor());

        // --- commit and return the new id
        realm.commitTransaction();
        return nextID;
    }

    /**
     * Inserts a composed outfit as an OutfitDetail and returns its new id. The category id goes
     * into colorId, the image into name and the thumbnail into description. The item id list and
     * the position list are each flattened into a single field by formatItemIds and
     * formatPositions, and every outfit read turns them back into lists with parseItemIds and
     * parsePositions.
     */
    public int addOutfit(Context context, Outfit obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(OutfitDetail.class).max("id");
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        OutfitDetail item = realm.createObject(OutfitDetail.class);
        item.updateId(nextID);
        item.updateColorId(obj.getCategoryId());
        item.updateName(obj.getImage());
        item.updatePrice(obj.getPrice());
        item.updateDescription(obj.getThumb());
        // Positions and item ids are stored as two separate fields, so they stay paired only by
        // index: in seedData the n-th rectangle is built alongside the n-th item id.
        item.updatePositions(obj.formatPositions());
        item.updateItemIds(obj.formatItemIds());


        // --- commit and return the new id
        realm.commitTransaction();
        return nextID;
    }

    /**
     * Inserts a color tag under the next free ColorTag id and returns that id; only the name is
     * copied from obj.
     */
    public int addCategory(Context context, Category obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(ColorTag.class).max("id");
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        ColorTag item = realm.createObject(ColorTag.class);
        item.setId(nextID);
        item.setName(obj.getName());

        // --- commit and return the new id
        realm.commitTransaction();
        return nextID;
    }

    /**
     * Inserts a day group as an OutfitSummary with the next free id, its item ids flattened by
     * formatItemIds and its label stored as title. A second group with an equal title can be
     * added, and getClothesGroup then returns only the first match.
     */
    public int addClothesGroup(Context context, ClothesGroup obj) {
        // --- open realm
        Realm realm = Realm.getDefaultInstance();

        // --- next id after the current max
        Number current = realm.where(OutfitSummary.class).max("id");
        int nextID = 1;
        if (current != null) {
            nextID = current.intValue() + 1;
        }

        // --- insert
        realm.beginTransaction();
        OutfitSummary item = realm.createObject(OutfitSummary.class);
        item.updateId(nextID);
        item.applyTagIds(obj.formatItemIds());
        item.applyTitle(obj.getLabel());

        // --- commit and return the new id
        realm.commitTransaction();
        return nextID;
    }

    /**
     * Returns the color tag with this id as a Category, or null when none exists; if ids repeat,
     * only the first result is used.
     */
    public Category getCategory(Context context, int id) {
        RealmQuery<ColorTag> query = Realm.getDefaultInstance().where(ColorTag.class);
        query.equalTo("id", id);
        RealmResults<ColorTag> result = query.findAll();

        Category obj = null;
        if (result.size() > 0) {
            ColorTag item = result.get(0);
            obj = new Category(item.getId(), item.getName());
        }
        return obj;
    }

    /**
     * Looks up by the title field (the day key), not by id. Returns the first match, or null.
     */
    public ClothesGroup getClothesGroup(Context context, String date) {
        RealmQuery<OutfitSummary> query = Realm.getDefaultInstance().where(OutfitSummary.class);
        query.equalTo("title", date);
        RealmResults<OutfitSummary> result = query.findAll();

        if (result.size() > 0) {
            OutfitSummary item = result.get(0);
            return new ClothesGroup(item.getId(), item.getTagIds(), item.getTitle());
        }

        return null;
    }

    /**
     * Returns the file path of the default Realm, which after initRealm is the file named
     * closet.realm.
     */
    public String getRealmPath() {
        return Realm.getDefaultInstance().getPath();
    }

    /**
     * Copies every color tag into a new list in query order; an empty table gives an empty list,
     * not null.
     */
    public List<Category> getCategories(Context context) {
        RealmResults<ColorTag> items = Realm.getDefaultInstance().where(ColorTag.class).findAll();
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < items.size(); i++) {
            ColorTag item = items.get(i);
            Category obj = new Category(item.getId(), item.getName());
            categories.add(obj);
        }

        return categories;
    }

    /**
     * Renames every color tag with this id inside one transaction; an unknown id commits with no
     * changes.
     */
    public void updateCategoryName(Context context, int id, String name) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ColorTag> query = realm.where(ColorTag.class);
        query.equalTo("id", id);
        RealmResults<ColorTag> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                ColorTag item = items.get(i);
                item.setName(name);
            }
        }

        realm.commitTransaction();
    }

    /**
     * Writes name, parent id and order to every ClothesItem with this id, using the same field
     * mapping as addFrame.
     */
    public void updateFrame(Context context, int id, String name, int parentId, int order) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesItem> query = realm.where(ClothesItem.class);
        query.equalTo("id", id);
        RealmResults<ClothesItem> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                ClothesItem item = items.get(i);
                item.updateName(name);
                item.updatePositionX(parentId);
                item.updatePositionY(order);
            }
        }

        realm.commitTransaction();
    }

    /**
     * Rebuilds a Frame from the first ClothesItem with this id, or returns null when no row has
     * the id.
     */
    public Frame getFrame(Context context, int id) {
        RealmQuery<ClothesItem> query = Realm.getDefaultInstance().where(ClothesItem.class);
        query.equalTo("id", id);
        RealmResults<ClothesItem> result = query.findAll();

        Frame obj = null;
        if (result.size() > 0) {
            ClothesItem item = result.get(0);
            obj = new Frame(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
        }
        return obj;
    }

    /**
     * Returns the top-level clothing categories, which are the nodes whose parent slot is 0.
     * seedData gives its five roots parent 0, and stored ids count up from 1, so 0 is never a real
     * parent. An empty table gives an empty list.
     */
    public List<Frame> getRootFrames(Context context) {
        RealmQuery<ClothesItem> query = Realm.getDefaultInstance().where(ClothesItem.class);
        query.equalTo("positionX", 0);
        RealmResults<ClothesItem> result = query.findAll();

        List<Frame> objs = new ArrayList<Frame>();
        for (int i = 0; i < result.size(); i++) {
            ClothesItem item = result.get(i);
            Frame obj = new Frame(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
            objs.add(obj);
        }

        // Sorted by order ascending; for seeded frames this is the display order.
        // Collections.sort is stable, so equal orders keep query order.
        if (objs.size() > 1) {
            // Compares with > and < instead of subtracting, so orders of opposite sign near the
            // int limits cannot overflow into the wrong sign.
            Collections.sort(objs, new Comparator<Frame>() {
                @Override
                public int compare(Frame a, Frame b) {
                    if (a.getOrder() > b.getOrder())
                        return 1;
                    else if (a.getOrder() < b.getOrder())
                        return -1;
                    else
                        return 0;
                }
            });
        }

        return objs;
    }

    /**
     * Writes name, parent id and order to every ClothesRecord with this id. An unknown id changes nothing.
     */
    public void updateAnchor(Context context, int id, String name, int parentId, int order) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesRecord> query = realm.where(ClothesRecord.class);
        query.equalTo("id", id);
        RealmResults<ClothesRecord> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                ClothesRecord item = items.get(i);
                item.updateName(name);
                // positionX keeps the parent meaning it has in addAnchor, so passing a different
                // parentId moves the node under another parent.
                item.updatePositionX(parentId);
                item.updatePositionY(order);
            }
        }

        realm.commitTransaction();
    }

    /**
     * Matches on obj.getId() and rewrites item ids and title (the day key).
     */
    public void updateClothesGroup(Context context, ClothesGroup obj) {
        // Matching rows get both fields replaced. Because the title is overwritten, a new label
        // moves the group to another day key for getClothesGroup.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<OutfitSummary> query = realm.where(OutfitSummary.class);
        query.equalTo("id", obj.getId());
        RealmResults<OutfitSummary> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                OutfitSummary item = items.get(i);
                item.applyTagIds(obj.formatItemIds());
                item.applyTitle(obj.getLabel());
            }
        }

        realm.commitTransaction();
    }


    /**
     * Rewrites every OutfitRecord that matches obj.getId(), using the same mapping as
     * addOutfitInfo: image to name, name to description, brand id to sortOrder, color to tags and
     * category id to colorId. An id with no row changes nothing and creates nothing.
     */
    public void updateOutfitInfo(Context context, OutfitInfo obj) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<OutfitRecord> query = realm.where(OutfitRecord.class);
        query.equalTo("id", obj.getId());
        RealmResults<OutfitRecord> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                OutfitRecord item = items.get(i);

                item.updateName(obj.getImage());
                item.updateDescription(obj.getName());
                item.updatePrice(obj.getPrice());
                item.updateSortOrder(obj.getBrandId());
                item.updateTags(obj.getColor());
                item.updateColorId(obj.getCategoryId());
            }
        }

        realm.commitTransaction();
    }

    /**
     * Overwrites every stored field of the matching OutfitDetail, including the flattened item id
     * and position lists. obj must therefore carry the complete lists, not only the changed
     * entries.
     */
    public void updateOutfit(Context context, Outfit obj) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<OutfitDetail> query = realm.where(OutfitDetail.class);
        query.equalTo("id", obj.getId());
        RealmResults<OutfitDetail> items = query.findAll();

        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                OutfitDetail item = items.get(i);
                item.updateName(obj.getImage());
                item.updatePrice(obj.getPrice());
                item.updateDescription(obj.getThumb());
                item.updateColorId(obj.getCategoryId());
                item.updatePositions(obj.formatPositions());
                item.updateItemIds(obj.formatItemIds());
            }
        }

        realm.commitTransaction();
    }

    /**
     * Returns the first ClothesRecord with this id as an Anchor, with the parent taken from
     * positionX and the order from positionY, or null when none matches.
     */
    public Anchor getAnchor(Context context, int id) {
        RealmQuery<ClothesRecord> query = Realm.getDefaultInstance().where(ClothesRecord.class);
        query.equalTo("id", id);
        RealmResults<ClothesRecord> result = query.findAll();

        Anchor obj = null;
        if (result.size() > 0) {
            ClothesRecord item = result.get(0);
            obj = new Anchor(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
        }
        return obj;
    }

    /**
     * Returns the outfit category roots (parent slot 0) in ascending order, such as the four
     * seasons that seedData inserts.
     */
    public List<Anchor> getRootAnchors(Context context) {
        RealmQuery<ClothesRecord> query = Realm.getDefaultInstance().where(ClothesRecord.class);
        query.equalTo("positionX", 0);
        RealmResults<ClothesRecord> result = query.findAll();

        List<Anchor> objs = new ArrayList<Anchor>();
        for (int i = 0; i < result.size(); i++) {
            ClothesRecord item = result.get(i);
            Anchor obj = new Anchor(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
            objs.add(obj);
        }

        // Sorted by order ascending, which is the order given at seeding. Equal values keep query
        // order.
        if (objs.size() > 1) {
            // Uses the same overflow-free comparison as getRootFrames.
            Collections.sort(objs, new Comparator<Anchor>() {
                @Override
                public int compare(Anchor a, Anchor b) {
                    if (a.getOrder() > b.getOrder())
                        return 1;
                    else if (a.getOrder() < b.getOrder())
                        return -1;
                    else
                        return 0;
                }
            });
        }

        return objs;
    }

    /**
     * Copies every OutfitRecord into an OutfitInfo and passes the stored fields back in the
     * constructor positions that addOutfitInfo read them from. The list follows query order and is
     * empty, not null, for an empty table.
     */
    public List<OutfitInfo> getOutfitInfos(Context context) {
        RealmResults<OutfitRecord> items = Realm.getDefaultInstance().where(OutfitRecord.class).findAll();
        List<OutfitInfo> list = new ArrayList<OutfitInfo>();
        for (int i = 0; i < items.size(); i++) {
            OutfitRecord item = items.get(i);
            OutfitInfo obj = new OutfitInfo(item.getId(), item.getName(), item.getDescription(), item.getColorId(), item.getPrice(), item.getSortOrder(), item.getTags());
            list.add(obj);
        }

        return list;
    }

    /**
     * Direct children of parent only, sorted by order the same way as the root frames.
     */
    public List<Frame> getFramesByParent(Context context, int parent) {
        RealmQuery<ClothesItem> query = Realm.getDefaultInstance().where(ClothesItem.class);
        // Passing 0 here selects the same rows as getRootFrames.
        query.equalTo("positionX", parent);
        RealmResults<ClothesItem> result = query.findAll();

        List<Frame> objs = new ArrayList<Frame>();
        for (int i = 0; i < result.size(); i++) {
            ClothesItem item = result.get(i);
            Frame obj = new Frame(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
            objs.add(obj);
        }

        if (objs.size() > 1) {
            Collections.sort(objs, new Comparator<Frame>() {
                @Override
                public int compare(Frame a, Frame b) {
                    if (a.getOrder() > b.getOrder())
                        return 1;
                    else if (a.getOrder() < b.getOrder())
                        return -1;
                    else
                        return 0;
                }
            });
        }

        return objs;
    }

    /**
     * Direct children of parent only, sorted by order the same way as the root anchors.
     */
    public List<Anchor> getAnchorsByParent(Context context, int parent) {
        RealmQuery<ClothesRecord> query = Realm.getDefaultInstance().where(ClothesRecord.class);
        // Passing 0 here selects the same rows as getRootAnchors.
        query.equalTo("positionX", parent);
        RealmResults<ClothesRecord> result = query.findAll();

        List<Anchor> objs = new ArrayList<Anchor>();
        for (int i = 0; i < result.size(); i++) {
            ClothesRecord item = result.get(i);
            Anchor obj = new Anchor(item.getId(), item.getName(), item.getPositionX(), item.getPositionY());
            objs.add(obj);
        }

        if (objs.size() > 1) {
            Collections.sort(objs, new Comparator<Anchor>() {
                @Override
                public int compare(Anchor a, Anchor b) {
                    if (a.getOrder() > b.getOrder())
                        return 1;
                    else if (a.getOrder() < b.getOrder())
                        return -1;
                    else
                        return 0;
                }
            });
        }

        return objs;
    }

    /**
     * Set by the first initRealm call on this store, so later calls skip the setup.
     */
    private boolean initialized = false;

    /**
     * Configures the default Realm that every other method opens: the file closet.realm, schema
     * version 0 and ClosetMigration. It must run before any read or write here, since all of them
     * call Realm.getDefaultInstance. Repeat calls return at once.
     */
    public void initRealm(Context ctx) {
        if (initialized)
            return;

        initialized = true;
        Realm.init(ctx);
        RealmConfiguration.Builder config = new RealmConfiguration.Builder();

        config.name("closet.realm");
        // Realm calls the migration only when the file on disk has a lower schema version than
        // this number. At 0 there is nothing older to upgrade from.
        config.schemaVersion(0L);
        config.migration(new ClosetMigration());

        Realm.setDefaultConfiguration(config.build());
    }

    /**
     * Migration passed to the Realm configuration; migrate fetches the schema and makes no change
     * to it.
     */
    private class ClosetMigration implements RealmMigration {
        @Override
        public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
            realm.getSchema();
        }

        /**
         * Any two ClosetMigration objects count as equal, with a constant hash to match, so
         * configurations built with separate migration objects can compare equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof ClosetMigration;
        }

        @Override
        public int hashCode() {
            return 40;
        }
    }

    /**
     * Returns the first OutfitRecord with this id as an OutfitInfo, using the same field order as
     * getOutfitInfos, or null when none matches.
     */
    public OutfitInfo getOutfitInfo(Context context, int id) {
        RealmQuery<OutfitRecord> query = Realm.getDefaultInstance().where(OutfitRecord.class);
        query.equalTo("id", id);
        RealmResults<OutfitRecord> result = query.findAll();

        OutfitInfo obj = null;
        if (result.size() > 0) {
            OutfitRecord item = result.get(0);
            obj = new OutfitInfo(item.getId(), item.getName(), item.getDescription(), item.getColorId(), item.getPrice(), item.getSortOrder(), item.getTags());
        }
        return obj;
    }

    /**
     * Rebuilds every stored outfit and parses the flattened item ids and positions back into
     * lists. The constructor arguments are id, category, image, thumbnail, price, item ids and
     * positions, the same order seedData builds outfits with.
     */
    public List<Outfit> getAllOutfits(Context context) {

        RealmResults<OutfitDetail> items = Realm.getDefaultInstance().where(OutfitDetail.class).findAll();
        List<Outfit> list = new ArrayList<Outfit>();
        for (int i = 0; i < items.size(); i++) {
            OutfitDetail item = items.get(i);
            Outfit obj = new Outfit(item.getId(), item.getColorId(), item.getName(), item.getDescription(), item.getPrice(), item.parseItemIds(), item.parsePositions());
            list.add(obj);
        }

        return list;
    }

    /**
     * Filters on the colorId field, the subcategory the sample items were given in seedData.
     */
    public List<OutfitInfo> getOutfitInfosByCategory(Context context, int parentId) {

        RealmQuery<OutfitRecord> query = Realm.getDefaultInstance().where(OutfitRecord.class);
        query.equalTo("colorId", parentId);
        RealmResults<OutfitRecord> items = query.findAll();

        List<OutfitInfo> list = new ArrayList<OutfitInfo>();
        for (int i = 0; i < items.size(); i++) {
            OutfitRecord item = items.get(i);
            OutfitInfo obj = new OutfitInfo(item.getId(), item.getName(), item.getDescription(), item.getColorId(), item.getPrice(), item.getSortOrder(), item.getTags());
            list.add(obj);
        }

        return list;
    }

    /**
     * Fills the store with sample data in two passes. The first pass inserts five root clothing
     * categories and sixteen subcategories. Under four of the subcategories it saves sample images
     * and inserts fourteen clothing entries, collecting the entry ids, canvas rectangles and total
     * price for each of four sample outfits. The second pass inserts four season roots with five
     * outfit categories each and builds the four outfits from those collections. The passes must
     * keep this order, because the outfits read what the first pass gathered.
     */
    public void seedData(Context context) {

        List<Frame> top = new ArrayList<Frame>();
        // The temporary ids -105 to -101 identify the roots only inside this method; addFrame
        // assigns the stored ids. They are negative, so they cannot equal a stored id, which
        // counts up from 1.
        int topIndex = -105;
        top.add(new Frame(topIndex++, context.getString(R.string.catcloth_top), 0, 1));
        top.add(new Frame(topIndex++, context.getString(R.string.catcloth_bottom), 0, 2));
        top.add(new Frame(topIndex++, context.getString(R.string.catcloth_shoes), 0, 3));
        top.add(new Frame(topIndex++, context.getString(R.string.catcloth_bag), 0, 4));
        top.add(new Frame(topIndex++, context.getString(R.string.catcloth_accesseries), 0, 5));

        List<Frame> sub = new ArrayList<Frame>();
        // Children take ids -50 to -35 and name their root by its temporary id: sweaters and
        // shirts sit under tops (-105), shorts, trousers and skirts under bottoms (-104), and so
        // on down to the accessories under -101. Ids -50, -48, -45 and -41 are the sweaters,
        // shorts, flats and satchels, which receive samples below.
        int subIndex = -50;
        sub.add(new Frame(subIndex++, context.getString(R.string.top_sweaters), -105, 1));
        sub.add(new Frame(subIndex++, context.getString(R.string.top_shirts), -105, 2));
        sub.add(new Frame(subIndex++, context.getString(R.string.bot_shorts), -104, 1));
        sub.add(new Frame(subIndex++, context.getString(R.string.bot_trousers), -104, 2));
        sub.add(new Frame(subIndex++, context.getString(R.string.bot_skirts), -104, 3));
        sub.add(new Frame(subIndex++, context.getString(R.string.shoes_flats), -103, 1));
        sub.add(new Frame(subIndex++, context.getString(R.string.shoes_boots), -103, 2));
        sub.add(new Frame(subIndex++, context.getString(R.string.shoes_heels), -103, 3));
        sub.add(new Frame(subIndex++, context.getString(R.string.shoes_sandals), -103, 4));
        sub.add(new Frame(subIndex++, context.getString(R.string.bag_satchels), -102, 1));
        sub.add(new Frame(subIndex++, context.getString(R.string.bag_briefcases), -102, 2));
        sub.add(new Frame(subIndex++, context.getString(R.string.access_watches), -101, 1));
        sub.add(new Frame(subIndex++, context.getString(R.string.access_belts), -101, 2));
        sub.add(new Frame(subIndex++, context.getString(R.string.access_hats), -101, 3));
        sub.add(new Frame(subIndex++, context.getString(R.string.access_rings), -101, 4));
        sub.add(new Frame(subIndex++, context.getString(R.string.access_earrings), -101, 5));


        // One id list per sample outfit: index n collects the entry ids that outfit n will
        // contain.
        List<List<Integer>> categoryTmp = new ArrayList<List<Integer>>();
        categoryTmp.add(new ArrayList<Integer>());
        categoryTmp.add(new ArrayList<Integer>());
        categoryTmp.add(new ArrayList<Integer>());
        categoryTmp.add(new ArrayList<Integer>());

        // Runs parallel to categoryTmp: index n collects one {x, y, width, height} array per entry
        // of outfit n, in the same order as its ids.
        List<List<Integer[]>> positionXYWTmp = new ArrayList<List<Integer[]>>();
        positionXYWTmp.add(new ArrayList<Integer[]>());
        positionXYWTmp.add(new ArrayList<Integer[]>());
        positionXYWTmp.add(new ArrayList<Integer[]>());
        positionXYWTmp.add(new ArrayList<Integer[]>());

        // Running price total per sample outfit. Each entry adds 10000, so outfits 0 and 3 end at
        // 40000 and outfits 1 and 2 at 30000.
        List<Integer> priceTmp = new ArrayList<Integer>();
        priceTmp.add(0);
        priceTmp.add(0);
        priceTmp.add(0);
        priceTmp.add(0);

        // Drops by one for every sample entry and outfit saved: the fourteen entries take it from
        // 100 to 86, and the four outfits take it to 82. It feeds the temporary ids and the image
        // file names.
        int counter = 100;
        for (Frame item : top) {
            // All five roots pass this check, since each was built with parent 0.
            if (item.getParentId() == 0) {
                //insert top, group
                int topId1 = ClosetStore.getInstance().addFrame(context, item);

                // The inner scan covers all sixteen children for each root, so each child is
                // inserted once, under the root whose temporary id it names.
                for (Frame subItem : sub) {
                    // Matches a child to its root by the root's temporary id, held in the child's
                    // parent id slot.
                    if (subItem.getParentId() == item.getId()) {
                        // Replaces the temporary parent id with the stored one before the insert.
                        // The child's own getId() keeps its temporary value, which the sample
                        // checks below compare against; its stored id is groupItemId.
                        subItem.setParentId(topId1);
                        int groupItemId = ClosetStore.getInstance().addFrame(context, subItem);

                        // Sweaters: four tops, with entry i going to outfit i.
                        if (subItem.getId() == -50) {
                            //insert all item in this group
                            //sample
                            int[] items = new int[]{
                                    R.mipmap.cloth_ao_1,
                                    R.mipmap.cloth_ao_2,
                                    R.mipmap.cloth_ao_3,
                                    R.mipmap.cloth_ao_4

                            };

                            String[] name = new String[]{
                                    "Sample Top 1",
                                    "Sample Top 2",
                                    "Sample Top 3",
                                    "Sample Top 4"
                            };

                            for (int i = 0; i < items.length; i++) {
                                int resId = items[i];
                                Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                                // The name is the current second minus counter. Counter drops by
                                // one per file, so two files saved within the same second still
                                // get different names.
                                String imagePath = AppUtils.saveBitmap(context, baseBitmap, "image_" + (System.currentTimeMillis() / 1000 - counter) + ".png");
                                int price = 10000;
                                // The -counter id is not stored, since addOutfitInfo assigns its
                                // own. groupItemId, the stored id of the sweaters category,
                                // becomes the entry's category; the brand id is 0 and the color is
                                // the shared theme color.
                                OutfitInfo data = new OutfitInfo(-counter, imagePath, name[i], groupItemId, price, 0, BillingPrefs.themeColor);

                                int id1 = ClosetStore.getInstance().addOutfitInfo(context, data);

                                // Entry i joins the id list and the price total of outfit i.
                                categoryTmp.get(i).add(id1);
                                priceTmp.set(i, priceTmp.get(i) + price);

                                // scale the longer side down to the limit, keeping the aspect ratio
                                int imgW = baseBitmap.getWidth();
                                int imgH = baseBitmap.getHeight();
                                int tmpW = imgW, tmpH = imgH;
                                int limit = 400;
                                // Example: an 800x600 image takes the first branch and becomes
                                // 400x300 (600*400/800). A 300x900 image takes the second branch
                                // and becomes 133x400 after integer division. An image whose
                                // longer side is 400 or less keeps its size, and a square image
                                // over the limit goes through the first branch.
                                if (imgW >= imgH && imgW > limit) {
                                    tmpH = imgH * limit / imgW;
                                    tmpW = limit;
                                } else if (imgH >= imgW && imgH > limit) {
                                    tmpW = imgW * limit / imgH;
                                    tmpH = limit;
                                }

                                // A random top-left corner on the outfit canvas from
                                // AppUtils.randomInt(0, 500); together with the scaled size it
                                // forms the rectangle saved for this entry.
                                int startX = AppUtils.randomInt(0, 500);
                                int startY = AppUtils.randomInt(0, 500);

                                // The order is x, y, width, height; positionXYWTmp keeps this
                                // array index-aligned with the id just added to categoryTmp.
                                Integer[] XYWH = new Integer[]{startX, startY, tmpW, tmpH};
                                positionXYWTmp.get(i).add(XYWH);

                                counter--;
                            }
                        }

                        // Shorts: two bottoms. The first goes to outfit 0 and the second to outfit
                        // 3, so outfits 1 and 2 get no bottom.
                        if (subItem.getId() == -48) {
                            //insert all item in this group
                            //sample
                            int[] items = new int[]{
                                    R.mipmap.cloth_quan_1,
                                    R.mipmap.cloth_quan_4
                            };

                            String[] name = new String[]{
                                    "Sample Bottom 1",
                                    "Sample Bottom 2"
                            };

                            for (int i = 0; i < items.length; i++) {
                                int resId = items[i];
                                Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                                String imagePath = AppUtils.saveBitmap(context, baseBitmap, "image_" + (System.currentTimeMillis() / 1000 - counter) + ".png");
                                int price = 10000;
                                OutfitInfo data = new OutfitInfo(-counter, imagePath, name[i], groupItemId, price, 0, BillingPrefs.themeColor);

                                int id1 = ClosetStore.getInstance().addOutfitInfo(context, data);

                                // the second bottom goes to the fourth sample outfit
                                if (i == 1)
                                    categoryTmp.get(3).add(id1);
                                else
                                    categoryTmp.get(i).add(id1);

                                // The price follows the same index swap as the id, keeping each
                                // outfit's total in step with its entries.
                                if (i == 1)
                                    priceTmp.set(3, priceTmp.get(3) + price);
                                else
                                    priceTmp.set(i, priceTmp.get(i) + price);

                                // scale the longer side down to the limit, keeping the aspect ratio
                                int imgW = baseBitmap.getWidth();
                                int imgH = baseBitmap.getHeight();
                                int tmpW = imgW, tmpH = imgH;
                                int limit = 400;
                                if (imgW >= imgH && imgW > limit) {
                                    tmpH = imgH * limit / imgW;
                                    tmpW = limit;
                                } else if (imgH >= imgW && imgH > limit) {
                                    tmpW = imgW * limit / imgH;
                                    tmpH = limit;
                                }

                                int startX = AppUtils.randomInt(0, 500);
                                int startY = AppUtils.randomInt(0, 500);

                                Integer[] XYWH = new Integer[]{startX, startY, tmpW, tmpH};

                                // The rectangle goes to the same outfit as the id, so ids and
                                // rectangles stay index-aligned in outfit 3 as well.
                                if (i == 1)
                                    positionXYWTmp.get(3).add(XYWH);
                                else
                                    positionXYWTmp.get(i).add(XYWH);

                                counter--;
                            }
                        }

                        // Flats: four shoes, one per outfit, all stored under the flats category
                        // whatever image each one uses.
                        if (subItem.getId() == -45) {
                            //insert all item in this group
                            //sample
                            int[] items = new int[]{
                                    R.mipmap.cloth_dep_1,
                                    R.mipmap.cloth_giay_2,
                                    R.mipmap.cloth_dep_3,
                                    R.mipmap.cloth_giay_4
                            };

                            String[] name = new String[]{
                                    "Sample Shoes 1",
                                    "Sample Shoes 2",
                                    "Sample Shoes 3",
                                    "Sample Shoes 4"
                            };

                            for (int i = 0; i < items.length; i++) {
                                int resId = items[i];
                                Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                                String imagePath = AppUtils.saveBitmap(context, baseBitmap, "image_" + (System.currentTimeMillis() / 1000 - counter) + ".png");
                                int price = 10000;
                                OutfitInfo data = new OutfitInfo(-counter, imagePath, name[i], groupItemId, price, 0, BillingPrefs.themeColor);

                                int id1 = ClosetStore.getInstance().addOutfitInfo(context, data);

                                categoryTmp.get(i).add(id1);
                                priceTmp.set(i, priceTmp.get(i) + price);

                                // scale the longer side down to the limit, keeping the aspect ratio
                                int imgW = baseBitmap.getWidth();
                                int imgH = baseBitmap.getHeight();
                                int tmpW = imgW, tmpH = imgH;
                                int limit = 400;
                                if (imgW >= imgH && imgW > limit) {
                                    tmpH = imgH * limit / imgW;
                                    tmpW = limit;
                                } else if (imgH >= imgW && imgH > limit) {
                                    tmpW = imgW * limit / imgH;
                                    tmpH = limit;
                                }

                                int startX = AppUtils.randomInt(0, 500);
                                int startY = AppUtils.randomInt(0, 500);

                                Integer[] XYWH = new Integer[]{startX, startY, tmpW, tmpH};
                                positionXYWTmp.get(i).add(XYWH);

                                counter--;
                            }
                        }

                        // Satchels: four bags, again with entry i going to outfit i, which
                        // completes the item lists of the four outfits.
                        if (subItem.getId() == -41) {
                            //insert all item in this group
                            //sample
                            int[] items = new int[]{
                                    R.mipmap.cloth_gio_1,
                                    R.mipmap.cloth_gio_2,
                                    R.mipmap.cloth_gio_3,
                                    R.mipmap.cloth_gio_4
                            };

                            String[] name = new String[]{
                                    "Sample Bag 1",
                                    "Sample Bag 2",
                                    "Sample Bag 3",
                                    "Sample Bag 4"
                            };

                            for (int i = 0; i < items.length; i++) {
                                int resId = items[i];
                                Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                                String imagePath = AppUtils.saveBitmap(context, baseBitmap, "image_" + (System.currentTimeMillis() / 1000 - counter) + ".png");
                                int price = 10000;
                                OutfitInfo data = new OutfitInfo(-counter, imagePath, name[i], groupItemId, price, 0, BillingPrefs.themeColor);

                                int id1 = ClosetStore.getInstance().addOutfitInfo(context, data);

                                categoryTmp.get(i).add(id1);
                                priceTmp.set(i, priceTmp.get(i) + price);

                                // scale the longer side down to the limit, keeping the aspect ratio
                                int imgW = baseBitmap.getWidth();
                                int imgH = baseBitmap.getHeight();
                                int tmpW = imgW, tmpH = imgH;
                                int limit = 400;
                                if (imgW >= imgH && imgW > limit) {
                                    tmpH = imgH * limit / imgW;
                                    tmpW = limit;
                                } else if (imgH >= imgW && imgH > limit) {
                                    tmpW = imgW * limit / imgH;
                                    tmpH = limit;
                                }

                                int startX = AppUtils.randomInt(0, 500);
                                int startY = AppUtils.randomInt(0, 500);

                                Integer[] XYWH = new Integer[]{startX, startY, tmpW, tmpH};
                                positionXYWTmp.get(i).add(XYWH);

                                counter--;
                            }
                        }


                    }
                }
            }
        }

        // Season roots take temporary ids -105 to -102 and orders 1 to 4. They reuse the frame
        // numbers, but here they are only matched against subs in this pass.
        List<Anchor> items = new ArrayList<Anchor>();
        int idx = -105, index = 0;

        items.add(new Anchor(idx++, context.getString(R.string.catoutfit_spring), 0, ++index));
        items.add(new Anchor(idx++, context.getString(R.string.catoutfit_summer), 0, ++index));
        items.add(new Anchor(idx++, context.getString(R.string.catoutfit_fall), 0, ++index));
        items.add(new Anchor(idx++, context.getString(R.string.catoutfit_winter), 0, ++index));

        // Twenty outfit categories, five per season: ids -50 to -46 under -105, -45 to -41 under
        // -104, -40 to -36 under -103 and -35 to -31 under -102. Only -50, the first category of
        // the first season, receives the sample outfits.
        List<Anchor> subs = new ArrayList<Anchor>();
        idx = -50;
        index = 0;
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_work), -105, ++index));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_formal), -105, ++index));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_party), -105, ++index));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_travel), -105, ++index));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_favorties), -105, ++index));

        // These orders are written out, while the first season used ++index; both give 1 to 5
        // within each season.
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_work), -104, 1));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_formal), -104, 2));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_party), -104, 3));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_travel), -104, 4));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_favorties), -104, 5));

        subs.add(new Anchor(idx++, context.getString(R.string.outfit_work), -103, 1));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_formal), -103, 2));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_party), -103, 3));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_travel), -103, 4));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_favorties), -103, 5));

        subs.add(new Anchor(idx++, context.getString(R.string.outfit_work), -102, 1));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_formal), -102, 2));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_party), -102, 3));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_travel), -102, 4));
        subs.add(new Anchor(idx++, context.getString(R.string.outfit_favorties), -102, 5));

        // Same two-level pattern as the frames, also keyed on the parent id.
        for (Anchor item : items) {
            if (item.getParentId() == 0) {
                //insert top, group
                int topId1 = ClosetStore.getInstance().addAnchor(context, item);

                for (Anchor subItem : subs) {
                    // Links a child to its season by the season's temporary id, held in the
                    // child's parent id slot.
                    if (subItem.getParentId() == item.getId()) {
                        // As with the frames, only the parent is swapped for the stored id.
                        // subItem.getId() stays temporary for the check below, and groupItemId
                        // becomes the category of each outfit.
                        subItem.setParentId(topId1);
                        int groupItemId = ClosetStore.getInstance().addAnchor(context, subItem);

                        // Four outfits, j from 0 to 3, each drawing on list j of the id, rectangle
                        // and price collections filled in the first pass.
                        if (subItem.getId() == -50) {
                            //insert all item in this group
                            //sample
                            int[] prepares = new int[]{
                                    R.mipmap.outfit_1,
                                    R.mipmap.outfit_2,
                                    R.mipmap.outfit_3,
                                    R.mipmap.outfit_4
                            };

                            for (int j = 0; j < prepares.length; j++) {
                                int resId = prepares[j];
                                Bitmap baseBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                                String imagePath = AppUtils.saveBitmap(context, baseBitmap, "image_" + (System.currentTimeMillis() / 1000 - counter) + ".png");
                                // The thumbnail is saved from the same decoded bitmap as the
                                // image, under a second name.
                                String thumbPath = AppUtils.saveBitmap(context, baseBitmap, "image_thumb_" + (System.currentTimeMillis() / 1000 - counter) + ".png");

                                // For j = 0 this carries the ids of top 1, bottom 1, shoes 1 and
                                // bag 1, their four rectangles and the price 40000; addOutfit
                                // drops the -counter id.
                                Outfit outfit = new Outfit(-counter, groupItemId, imagePath, thumbPath, priceTmp.get(j), categoryTmp.get(j), positionXYWTmp.get(j));

                                ClosetStore.getInstance().addOutfit(context, outfit);
                                counter--;
                            }
                        }
                    }
                }

            }
        }


    }

    /**
     * Counts stored outfits by running an unfiltered query and taking its size; the result is 0
     * when none exist.
     */
    public int countOutfits(Context context) {
        RealmResults<OutfitDetail> list = Realm.getDefaultInstance().where(OutfitDetail.class).findAll();
        return list.size();
    }

    /**
     * Returns the first outfit with this id, with its item ids and positions parsed back into
     * lists, or null when none matches.
     */
    public Outfit getOutfit(Context context, int id) {
        RealmQuery<OutfitDetail> query = Realm.getDefaultInstance().where(OutfitDetail.class);
        query.equalTo("id", id);
        RealmResults<OutfitDetail> result = query.findAll();

        Outfit obj = null;
        if (result.size() > 0) {
            OutfitDetail item = result.get(0);
            obj = new Outfit(item.getId(), item.getColorId(), item.getName(), item.getDescription(), item.getPrice(), item.parseItemIds(), item.parsePositions());
        }
        return obj;
    }

    /**
     * Filters on colorId (the outfit category); seeded outfits carry the work anchor under spring.
     */
    public List<Outfit> getOutfitsByCategory(Context context, int parentId) {

        RealmQuery<OutfitDetail> query = Realm.getDefaultInstance().where(OutfitDetail.class);
        query.equalTo("colorId", parentId);
        RealmResults<OutfitDetail> items = query.findAll();

        List<Outfit> list = new ArrayList<Outfit>();
        for (int i = 0; i < items.size(); i++) {
            OutfitDetail item = items.get(i);
            Outfit obj = new Outfit(item.getId(), item.getColorId(), item.getName(), item.getDescription(), item.getPrice(), item.parseItemIds(), item.parsePositions());
            list.add(obj);
        }

        return list;
    }

    /**
     * Deletes every ClothesItem with this id in one transaction. Its children keep the removed id
     * in their parent slot; deleteFramesByParent removes them.
     */
    public void deleteFrame(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesItem> query = realm.where(ClothesItem.class);
        query.equalTo("id", id);
        RealmResults<ClothesItem> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

    /**
     * Deletes only the direct children whose parent slot equals id; the node itself and deeper
     * levels stay. With id 0 this removes every root frame.
     */
    public void deleteFramesByParent(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesItem> query = realm.where(ClothesItem.class);
        query.equalTo("positionX", id);
        RealmResults<ClothesItem> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

    /**
     * Deletes the ClothesRecord rows with this id and, as deleteFrame does, leaves their children
     * in place.
     */
    public void deleteAnchor(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesRecord> query = realm.where(ClothesRecord.class);
        query.equalTo("id", id);
        RealmResults<ClothesRecord> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

    /**
     * Removes the direct children of this outfit category. Outfits stored under those children
     * keep their colorId, because OutfitDetail rows are not touched.
     */
    public void deleteAnchorsByParent(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<ClothesRecord> query = realm.where(ClothesRecord.class);
        query.equalTo("positionX", id);
        RealmResults<ClothesRecord> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

    /**
     * Deletes the clothing entry with this id; stored outfits that list the id among their item
     * ids are not changed here.
     */
    public void deleteOutfitInfo(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<OutfitRecord> query = realm.where(OutfitRecord.class);
        query.equalTo("id", id);
        RealmResults<OutfitRecord> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

    /**
     * Deletes the outfit record with this id; this method does not touch the image files saved for
     * it.
     */
    public void deleteOutfit(Context context, int id) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmQuery<OutfitDetail> query = realm.where(OutfitDetail.class);
        query.equalTo("id", id);
        RealmResults<OutfitDetail> items = query.findAll();

        if (!items.isEmpty()) {
            items.deleteAllFromRealm();
        }

        realm.commitTransaction();
    }

}
