// Stands in for: the Foursquare venues search API (GET /v2/venues/search, userless v2), which
// this app can no longer reach. It answers the two requests of
// src/main/java/com/quarano/logic/utils/Foursquare.java from a small built-in venue list:
//   /v2/venues/search?callback=c&v=..&client_id=..&client_secret=..&ll=LAT,LNG[&query=NAME]
// With `query`, only venues whose name contains it (case-insensitive) are listed. Venues are
// ordered by distance from `ll`. The client strips exactly two characters at each end of the
// body, so the JSON is wrapped as  c( ... );  (the callback name is taken from `callback`).
// Node standard library only. Usage: node server.js [port]   (default 1338, host 127.0.0.1)

const http = require('http');
const { URL } = require('url');

const VENUES = [
  // around lat 32.0866, lng 34.7898 (the app's fallback location)
  ['Dizengoff Center', 32.0753, 34.7755],
  ['Azrieli Mall', 32.0745, 34.7919],
  ['Sarona Market', 32.0716, 34.7868],
  ['Ramat Aviv Mall', 32.1121, 34.7958],
  ['Gan HaIr Mall', 32.0863, 34.7817],
  ['Kikar Hamedina Boutiques', 32.0870, 34.7890],
  ['Ibn Gabirol Street Shops', 32.0866, 34.7818],
  ['Tel Aviv Port Market', 32.0987, 34.7738],
  ['Carmel Market', 32.0684, 34.7691],
  ['Nahalat Binyamin Crafts Fair', 32.0686, 34.7705],
  ['Yarkon Park Cafe', 32.0982, 34.8096],
  ['Bursa Fashion Outlet', 32.0838, 34.8021],
  ['Shuk HaPishpeshim Jaffa', 32.0533, 34.7565],
  // a few elsewhere
  ['Malha Mall', 31.7514, 35.1873],
  ['Grand Canyon Haifa', 32.7893, 35.0070],
  ['BIG Fashion Beer Sheva', 31.2435, 34.8117],
  ['Times Square Store', 40.7580, -73.9855],
  ['Oxford Street Shop', 51.5154, -0.1420]
];

function distanceKm(lat1, lng1, lat2, lng2) {
  const r = Math.PI / 180;
  const a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(a));
}

function search(ll, query) {
  const [lat, lng] = String(ll || '32.086605,34.789796').split(',').map(Number);
  const q = (query || '').trim().toLowerCase();
  return VENUES
    .filter(([name]) => !q || name.toLowerCase().includes(q))
    .map(([name, vlat, vlng]) => ({
      name,
      location: { lat: vlat, lng: vlng, distance: Math.round(distanceKm(lat || 0, lng || 0, vlat, vlng) * 1000) }
    }))
    .sort((a, b) => a.location.distance - b.location.distance);
}

function send(res, status, body) {
  const buf = Buffer.from(body, 'utf8');
  res.writeHead(status, { 'Content-Type': 'application/javascript; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  if (req.method !== 'GET' || url.pathname !== '/v2/venues/search') {
    return send(res, 404, JSON.stringify({ meta: { code: 404, errorType: 'not_found' } }));
  }
  const p = url.searchParams;
  const json = JSON.stringify({ meta: { code: 200 }, response: { venues: search(p.get('ll'), p.get('query')) } });
  const cb = p.get('callback');
  // A one-letter callback gives exactly two characters on each side: c( ... );
  send(res, 200, cb ? cb + '(' + json + ');' : json);
});

if (require.main === module) {
  const port = Number(process.argv[2] || process.env.FOURSQUARE_PORT || 1338);
  server.listen(port, '127.0.0.1', () => console.log('foursquare stand-in on http://127.0.0.1:' + port));
}

module.exports = { search, server };
