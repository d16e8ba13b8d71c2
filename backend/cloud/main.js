// Cloud code: the server logic the app calls but does not carry itself.
//   functions  like, wantit, updateUserCounters, updateUserFeedback
//              (each resolves to a saved, re-fetched Parse.Object: the Android caller casts the
//              result to ParseObject)
//   triggers   item: priceNumeric, nameLowercase, categories and HashItem links from #tags
//              _User: usernameLowercase
//              PayPalConfirmations: sequential orderNumber
//              PayPalComment, PushClicks: keep their typed columns to one type
//   futureOffer(id)  used by the GET /future_offer route in ../index.js
// Rows made here get a public read/write ACL, as the client's own rows do (it updates rows it
// does not own). HashItem rows are the exception, see syncHashItems.

const MASTER = { useMasterKey: true };

function ptr(className, id) {
  return className === '_User' ? Parse.User.createWithoutData(id) : Parse.Object.extend(className).createWithoutData(id);
}

function publicACL(write = true) {
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  acl.setPublicWriteAccess(write);
  return acl;
}

// A File given by name only ({"__type":"File","name":..} as the REST docs allow) reaches a
// beforeSave trigger without a url, and parse-server 7.5.4 then dies encoding the trigger's
// result ("Tried to encode an unsaved file"). Give such files their url first.
function fileUrls(obj) {
  for (const key of obj.dirtyKeys()) {
    const v = obj.get(key);
    if (v instanceof Parse.File && !v.url()) {
      const url = Parse.serverURL.replace(/\/$/, '') + '/files/' + Parse.applicationId + '/' + encodeURIComponent(v.name());
      obj.set(key, Parse.File.fromJSON({ __type: 'File', name: v.name(), url }));
    }
  }
}

function truthy(v) {
  return v === true || v === 'true' || v === 1 || v === '1';
}

// Reads an object back as the caller would see it; falls back to the master key if the caller
// cannot read it.
async function readBack(req, className, id, includes = []) {
  const query = () => {
    const q = new Parse.Query(className);
    includes.forEach((k) => q.include(k));
    return q;
  };
  const token = req.user && req.user.getSessionToken();
  if (token) {
    try {
      return await query().get(id, { sessionToken: token });
    } catch (e) { /* fall through */ }
  }
  return query().get(id, MASTER);
}

function requireCaller(req, userId) {
  if (req.master) return;
  if (!req.user || req.user.id !== userId) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'userId must be the signed-in user');
  }
}

async function getOrFail(className, id) {
  if (!id) throw new Parse.Error(Parse.Error.INVALID_QUERY, className + ' id is required');
  try {
    return await new Parse.Query(className).get(String(id), MASTER);
  } catch (e) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, className + ' ' + id + ' does not exist');
  }
}

// Keeps exactly one row {user, item} of `className` when `state`, none otherwise.
async function setRow(className, user, item, state) {
  const rows = await new Parse.Query(className).equalTo('user', user).equalTo('item', item).limit(1000).find(MASTER);
  if (state) {
    if (rows.length === 0) {
      const row = new Parse.Object(className, { user, item });
      row.setACL(publicACL());
      await row.save(null, MASTER);
    } else if (rows.length > 1) {
      await Parse.Object.destroyAll(rows.slice(1), MASTER);
    }
  } else if (rows.length) {
    await Parse.Object.destroyAll(rows, MASTER);
  }
}

function countRows(className, key, target) {
  return new Parse.Query(className).equalTo(key, target).count(MASTER);
}

const ITEM_INCLUDES = ['user', 'sourceItem', 'sourceItem.user'];

// like {userId, itemId, newState}: sets the like to newState; returns the item.
Parse.Cloud.define('like', async (req) => {
  const { userId, itemId } = req.params;
  requireCaller(req, userId);
  const item = await getOrFail('item', itemId);
  await setRow('like', ptr('_User', userId), item, truthy(req.params.newState));
  item.set('likesCount', await countRows('like', 'item', item));
  await item.save(null, MASTER);
  return readBack(req, 'item', item.id, ITEM_INCLUDES);
});

// wantit {userId, itemId, newState}: sets the want on the item and on its source item; returns
// the item with sourceItem included (the caller writes the source item out too).
Parse.Cloud.define('wantit', async (req) => {
  const { userId, itemId } = req.params;
  requireCaller(req, userId);
  const state = truthy(req.params.newState);
  const user = ptr('_User', userId);
  const item = await getOrFail('item', itemId);
  const targets = [item];
  const source = item.get('sourceItem');
  if (source && source.id !== item.id) targets.push(await getOrFail('item', source.id));
  for (const it of targets) {
    await setRow('wantit', user, it, state);
    it.set('wantitCount', await countRows('wantit', 'item', it));
    await it.save(null, MASTER);
  }
  // The profile's WANTit count: one per wanted source item (a copy and its source count once).
  const owner = await getOrFail('_User', userId);
  const sources = new Parse.Query('item').notEqualTo('source', false);
  owner.set('wantitCount', await new Parse.Query('wantit').equalTo('user', user).matchesQuery('item', sources).count(MASTER));
  await owner.save(null, MASTER);
  return readBack(req, 'item', item.id, ITEM_INCLUDES);
});

// updateUserCounters {userObjectId}: recounts followingCount / followersCount; returns the user.
Parse.Cloud.define('updateUserCounters', async (req) => {
  const user = await getOrFail('_User', req.params.userObjectId);
  user.set('followingCount', await countRows('userFollow', 'user', user));
  user.set('followersCount', await countRows('userFollow', 'targetUser', user));
  await user.save(null, MASTER);
  return readBack(req, '_User', user.id);
});

// updateUserFeedback {userObjectId, rating}: recounts feedbackRatingCount / feedbackRatingSum
// from the Feedbacks rows about the user (the caller has already saved its row); returns the user.
Parse.Cloud.define('updateUserFeedback', async (req) => {
  const user = await getOrFail('_User', req.params.userObjectId);
  const rows = await new Parse.Query('Feedbacks').equalTo('userTarget', user).select('rating').findAll(MASTER);
  user.set('feedbackRatingCount', rows.length);
  user.set('feedbackRatingSum', rows.reduce((sum, r) => sum + (Number(r.get('rating')) || 0), 0));
  await user.save(null, MASTER);
  return readBack(req, '_User', user.id);
});

// ---- categories and tags ---------------------------------------------------------------------
// The item form sends the categories the user picked (item.categories); each gets its ancestors
// here. More are derived from the #tags a user writes in the item's name or description:
//  - a tag naming a category (CategoriesTree row, compared without case and punctuation, so
//    #womens matches "women's") puts that category and all its ancestors in item.categories;
//  - a "got it" copy also takes its source item's categories;
//  - every tag gets a Hashtags row (plain tags are created with isCategory false) and a HashItem
//    link, and so does every category in item.categories, with Hashtags.itemsNum recounted.
// Categories already on an item are kept until an edit sends the item's new set.

const TAG_RE = /#+([A-Za-z0-9_.'\-]+)/g;

function parseTags(text) {
  const tags = new Map();
  for (const m of String(text || '').matchAll(TAG_RE)) {
    const word = m[1].replace(/[.'\-]+$/, '');
    if (word && !tags.has(word.toLowerCase())) tags.set(word.toLowerCase(), word);
  }
  return [...tags].map(([lower, word]) => ({ lower, word }));
}

const norm = (s) => String(s || '').toLowerCase().replace(/[^a-z0-9]/g, '');

function itemText(item) {
  return (item.get('name') || '') + ' ' + (item.get('description') || '');
}

async function loadCategoryTree() {
  const rows = await new Parse.Query('CategoriesTree').include('category').limit(10000).find(MASTER);
  const byId = new Map(rows.map((r) => [r.id, r]));
  const byNorm = new Map();
  for (const r of rows) {
    const c = r.get('category');
    if (!c || !c.get) continue;
    const key = norm(c.get('nameLower') || c.get('name'));
    if (!byNorm.has(key)) byNorm.set(key, []);
    byNorm.get(key).push(r);
  }
  // Category ids on the way from a tree row up to its root.
  function path(row) {
    const ids = [];
    const seen = new Set();
    for (let r = row; r && !seen.has(r.id); r = r.get('parent') && byId.get(r.get('parent').id)) {
      seen.add(r.id);
      if (r.get('category')) ids.push(r.get('category').id);
    }
    return ids;
  }
  // Each category id with those above it in the tree.
  const withAncestors = (ids) => rows.filter((r) => r.get('category') && ids.includes(r.get('category').id)).flatMap(path);
  return { byNorm, path, withAncestors };
}

async function deriveCategories(item) {
  const tree = await loadCategoryTree();
  const ids = new Set();
  for (const { lower } of parseTags(itemText(item))) {
    for (const row of tree.byNorm.get(norm(lower)) || []) tree.path(row).forEach((id) => ids.add(id));
  }
  const source = item.get('sourceItem');
  if (source && source.id && source.id !== item.id) {
    const src = await new Parse.Query('item').select('categories').get(source.id, MASTER).catch(() => null);
    ((src && src.get('categories')) || []).forEach((id) => ids.add(id));
  }
  return { ids: [...ids], tree };
}

async function findOrCreateTag(word, lower) {
  const found = await new Parse.Query('Hashtags').equalTo('nameLower', lower).first(MASTER);
  if (found) return found;
  const tag = new Parse.Object('Hashtags', { name: word, nameLower: lower, isCategory: false, itemsNum: 0, order: 0 });
  tag.setACL(publicACL());
  return tag.save(null, MASTER);
}

// HashItem rows are written with a public read-only ACL: Items.update (edit item) deletes every
// HashItem of the item after saving it and recreates none, so the server keeps the links (its
// delete fails harmlessly) and re-derives them itself whenever the item's text changes.
async function syncHashItems(item) {
  const tree = await loadCategoryTree();
  const wanted = new Set(item.get('categories') || []);
  for (const { word, lower } of parseTags(itemText(item))) {
    if (tree.byNorm.has(norm(lower))) continue; // a category: already in item.categories
    wanted.add((await findOrCreateTag(word, lower)).id);
  }
  const tags = wanted.size
    ? await new Parse.Query('Hashtags').containedIn('objectId', [...wanted]).limit(10000).find(MASTER)
    : [];
  const keep = new Set(tags.map((t) => t.id));
  const rows = await new Parse.Query('HashItem').equalTo('itemID', item).limit(10000).find(MASTER);
  const have = new Set();
  const drop = [];
  for (const r of rows) {
    const id = r.get('hashtagID') && r.get('hashtagID').id;
    if (keep.has(id) && !have.has(id)) have.add(id);
    else drop.push(r);
  }
  const add = [...keep].filter((id) => !have.has(id)).map((id) => {
    const row = new Parse.Object('HashItem', { hashtagID: ptr('Hashtags', id), itemID: ptr('item', item.id), itemIdString: item.id });
    row.setACL(publicACL(false));
    return row;
  });
  if (drop.length) await Parse.Object.destroyAll(drop, MASTER);
  if (add.length) await Parse.Object.saveAll(add, MASTER);
  const touched = new Set([...add.map((r) => r.get('hashtagID').id), ...drop.map((r) => r.get('hashtagID') && r.get('hashtagID').id)]);
  for (const id of touched) {
    if (!id) continue;
    const tag = ptr('Hashtags', id);
    tag.set('itemsNum', await countRows('HashItem', 'hashtagID', tag));
    await tag.save(null, MASTER).catch(() => {});
  }
}

Parse.Cloud.beforeSave('item', async (req) => {
  const item = req.object;
  fileUrls(item);
  const price = item.get('price');
  if (price !== undefined && price !== null && (item.dirty('price') || item.get('priceNumeric') === undefined)) {
    const n = parseFloat(String(price).replace(/[^0-9.\-]/g, ''));
    item.set('priceNumeric', isNaN(n) ? 0 : n);
  }
  if (!item.get('nameLowercase') && typeof item.get('name') === 'string') {
    item.set('nameLowercase', item.get('name').toLowerCase());
  }
  // Grids show the thumbnails: here each is its photo itself.
  for (const n of ['', '2', '3', '4', '5']) {
    if (!item.dirty('image' + n)) continue;
    if (item.get('image' + n)) item.set('itemPhotoThumbnail' + n, item.get('image' + n));
    else item.unset('itemPhotoThumbnail' + n);
  }
  if (!req.original || ['name', 'description', 'sourceItem', 'categories'].some((k) => item.dirty(k))) {
    const current = item.get('categories') || [];
    const { ids, tree } = await deriveCategories(item);
    const merged = [...new Set([...current, ...tree.withAncestors(current), ...ids])];
    if (merged.length !== current.length) item.set('categories', merged);
  }
});

Parse.Cloud.afterSave('item', async (req) => {
  const item = req.object;
  const old = req.original;
  const changed = !old ||
    ['name', 'description'].some((k) => old.get(k) !== item.get(k)) ||
    JSON.stringify(old.get('categories') || []) !== JSON.stringify(item.get('categories') || []);
  if (changed) await syncHashItems(item);
});

// ---- other derived fields ----------------------------------------------------------------------

Parse.Cloud.beforeSave(Parse.User, (req) => {
  const user = req.object;
  fileUrls(user);
  // Avatars show the thumbnail: here it is the profile photo itself.
  if (user.dirty('image') && user.get('image')) user.set('profilePhotoThumbnail', user.get('image'));
  const username = user.get('username');
  if (typeof username === 'string' && user.get('usernameLowercase') !== username.toLowerCase()) {
    user.set('usernameLowercase', username.toLowerCase());
  }
});

// "Order number: N" on the order screen. Numbers are handed out one at a time in this process.
let lastOrderNumber = 0;
let orderNumberChain = Promise.resolve();
Parse.Cloud.beforeSave('PayPalConfirmations', (req) => {
  fileUrls(req.object);
  if (req.original || req.object.get('orderNumber') !== undefined) return;
  const next = orderNumberChain.then(async () => {
    const top = await new Parse.Query('PayPalConfirmations').exists('orderNumber').descending('orderNumber').first(MASTER);
    lastOrderNumber = Math.max(lastOrderNumber, (top && top.get('orderNumber')) || 0) + 1;
    return lastOrderNumber;
  });
  orderNumberChain = next.catch(() => {});
  return next.then((n) => req.object.set('orderNumber', n));
});

// Comments.addToOrder points payPalConfirmation at a DraftOrders row for drafts. The column is a
// pointer to PayPalConfirmations (what Comments.select(ORDER) queries with); PostgreSQL keeps only
// the objectId, so the draft's id is stored under that class and the draft's comments are found.
Parse.Cloud.beforeSave('PayPalComment', (req) => {
  fileUrls(req.object);
  const order = req.object.get('payPalConfirmation');
  if (order && order.className === 'DraftOrders') {
    req.object.set('payPalConfirmation', ptr('PayPalConfirmations', order.id));
  }
});

// Users.pushClick puts a String uri, or the Number typeOfPush, into PushClicks.uri: keep it a String.
Parse.Cloud.beforeSave('PushClicks', (req) => {
  fileUrls(req.object);
  const uri = req.object.get('uri');
  if (uri !== undefined && uri !== null && typeof uri !== 'string') req.object.set('uri', String(uri));
});

// ---- future offers -----------------------------------------------------------------------------

// Turns a FutureOffers row (a buyer's price offer at or above the item's offerMinimumPrice) into
// an individual offer for the buyer, with an AUTO_OFFER news row. Repeated calls return the same
// offer (the FutureOffers row remembers it in `offer`).
async function futureOffer(futureOfferId) {
  if (!futureOfferId) return { status: 400, body: { error: 'futureOfferId is required' } };
  const fo = await new Parse.Query('FutureOffers').include('item').get(futureOfferId, MASTER).catch(() => null);
  if (!fo) return { status: 404, body: { error: 'FutureOffers ' + futureOfferId + ' not found' } };
  if (fo.get('offer')) return { status: 200, body: { offerId: fo.get('offer').id, created: false } };

  const item = fo.get('item');
  const buyer = fo.get('offerBelongsToUser');
  const owner = fo.get('user') || (item && item.get('user'));
  if (!item || !buyer || !owner) return { status: 422, body: { error: 'FutureOffers row lacks item, buyer or owner' } };
  const min = item.get('offerMinimumPrice');
  if (typeof min === 'number' && !(parseFloat(fo.get('offerSum')) >= min)) {
    return { status: 409, body: { error: 'offer is below the item\'s minimum price' } };
  }

  const offer = new Parse.Object('offer', {
    individual: true,
    offerBelongsToUser: buyer,
    user: owner,
    item,
    type: 2,
    offerSum: String(fo.get('offerSum')),
    validThru: fo.get('validThru') || new Date(Date.now() + 48 * 3600 * 1000),
    isDeleted: false,
    isOfferedByBuyer: true,
    itemOriginalPrice: fo.get('itemOriginalPrice') || item.get('price') || '',
    offerCurrencyType: fo.get('offerCurrencyType') || '\u20AA',
    offerComment: '',
    promoCode: '',
    offerLink: '',
    maxQuantity: '1',
    commentsCount: 0
  });
  offer.setACL(publicACL());
  await offer.save(null, MASTER);

  const news = new Parse.Object('News', {
    Type: 37, // NewsFeed.Types.AUTO_OFFER
    HasSeen: false,
    UserDidID: owner,
    UserGetID: buyer,
    ItemID: item,
    OfferID: offer
  });
  news.setACL(publicACL());
  await news.save(null, MASTER);

  fo.set('offer', offer);
  await fo.save(null, MASTER);
  return { status: 200, body: { offerId: offer.id, newsId: news.id, created: true } };
}

module.exports = { futureOffer, parseTags };
