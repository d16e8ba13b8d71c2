// Loads schema.json and seed.json into the running parse-server through its REST API with the
// master key. Idempotent: a missing class is created, missing fields are added (a field that
// exists with another type is reported and left alone), and a seed row is created only when no
// row with its objectId exists yet.
// Usage: node load.js   (parse-server must be up on PARSE_URL, default http://127.0.0.1:1337/parse)

const path = require('path');

const BASE = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': 'quarano-dev',
  'X-Parse-Master-Key': 'quarano-dev-master',
  'Content-Type': 'application/json'
};

async function api(method, url, body) {
  const res = await fetch(BASE + url, { method, headers: HEADERS, body: body && JSON.stringify(body) });
  const json = await res.json().catch(() => ({}));
  return { status: res.status, json };
}

// "Pointer<X>" -> { type: 'Pointer', targetClass: 'X' }; "String" -> { type: 'String' }
function fieldType(spec) {
  const m = /^(Pointer|Relation)<(.+)>$/.exec(spec);
  return m ? { type: m[1], targetClass: m[2] } : { type: spec };
}

async function loadSchema(schema) {
  for (const [className, spec] of Object.entries(schema)) {
    const wanted = {};
    for (const [name, type] of Object.entries(spec)) wanted[name] = fieldType(type);
    const got = await api('GET', '/schemas/' + className);
    if (got.status === 200) {
      const have = got.json.fields || {};
      const missing = {};
      for (const [name, type] of Object.entries(wanted)) {
        if (!have[name]) missing[name] = type;
        else if (have[name].type !== type.type || (type.targetClass && have[name].targetClass !== type.targetClass)) {
          console.warn(`schema: ${className}.${name} is ${JSON.stringify(have[name])}, expected ${JSON.stringify(type)} (left as is)`);
        }
      }
      if (Object.keys(missing).length) {
        const r = await api('PUT', '/schemas/' + className, { className, fields: missing });
        if (r.status !== 200) throw new Error(`PUT /schemas/${className}: ${JSON.stringify(r.json)}`);
        console.log(`schema: ${className} +${Object.keys(missing).join(',')}`);
      }
    } else {
      const r = await api('POST', '/schemas/' + className, { className, fields: wanted });
      if (r.status !== 200 && r.status !== 201) throw new Error(`POST /schemas/${className}: ${JSON.stringify(r.json)}`);
      console.log(`schema: created ${className}`);
    }
  }
}

async function loadSeed(seed) {
  for (const [className, rows] of Object.entries(seed)) {
    for (const row of rows) {
      const got = await api('GET', `/classes/${className}/${row.objectId}`);
      if (got.status === 200) continue;
      const ACL = className === '_User'
        ? { '*': { read: true }, [row.objectId]: { read: true, write: true } }
        : { '*': { read: true, write: true } };
      const r = await api('POST', '/classes/' + className, Object.assign({ ACL }, row));
      if (r.status !== 201) throw new Error(`POST /classes/${className} ${row.objectId}: ${JSON.stringify(r.json)}`);
      console.log(`seed: ${className} ${row.objectId}`);
    }
  }
}

async function main() {
  await loadSchema(require(path.join(__dirname, 'schema.json')));
  await loadSeed(require(path.join(__dirname, 'seed.json')));
  console.log('schema and seed loaded');
}

main().catch((e) => {
  console.error(e.message || e);
  process.exit(1);
});
