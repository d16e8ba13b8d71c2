// The app's local backend: parse-server 7.5.4 on PostgreSQL, mounted at /parse in one express
// app on 127.0.0.1:1337, plus the GET /future_offer route the app calls after an offer.
// Started by backend/start (which also prepares PostgreSQL and loads schema and seed).

const path = require('path');
const fs = require('fs');

const DATA = path.join(__dirname, '.data');
fs.mkdirSync(DATA, { recursive: true });
process.chdir(DATA); // the files adapter writes to ./files

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const HOST = process.env.PARSE_HOST || '127.0.0.1';
const PORT = Number(process.env.PARSE_PORT || 1337);
const SERVER_URL = `http://${HOST}:${PORT}/parse`;

const config = {
  appName: 'quarano',
  appId: 'quarano-dev',
  clientKey: 'quarano-dev-client',
  restAPIKey: 'quarano-dev-client', // the same key also answers X-Parse-REST-API-Key (curl, tests)
  masterKey: 'quarano-dev-master',
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5433/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  mountPath: '/parse',
  // The client creates classes as it goes and reads other users' profiles.
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  // Users' emails are readable like their other fields: an order's buyer mails its store.
  protectedFields: { _User: { '*': [] } },
  // The three auto-follow users are seeded with fixed objectIds.
  allowCustomObjectId: true,
  // Files (item and profile photos) are kept on disk under .data/files.
  filesAdapter: new FSFilesAdapter(),
  emailAdapter: {
    module: path.join(__dirname, '..', 'stubs', 'mail', 'index.js'),
    options: { file: path.join(DATA, 'mail.log') }
  },
  logLevel: process.env.PARSE_LOG_LEVEL || 'info',
  logsFolder: null // stdout only: backend/start sends it to .data/parse.log
};

async function main() {
  const server = new ParseServer(config);
  await server.start();

  const app = express();
  app.use('/parse', server.app);

  // GET /future_offer?futureOfferId=<FutureOffers objectId>  (the client ignores the body)
  app.get('/future_offer', async (req, res) => {
    try {
      const result = await require('./cloud/main.js').futureOffer(String(req.query.futureOfferId || ''));
      res.status(result.status).json(result.body);
    } catch (e) {
      res.status(500).json({ error: String(e && e.message || e) });
    }
  });

  app.listen(PORT, HOST, () => console.log(`parse-server on ${SERVER_URL}`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
