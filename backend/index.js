// LineaVerde's backend: Parse Server on PostgreSQL, with the photos kept on local disk (files/).
// Started by server.sh, which gives it the database and the master key.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const string = { type: 'String' };
const date = { type: 'Date' };
const anyone = { '*': true };
// What the app does with Avisos; the rest is left to the master key.
const read = { find: anyone, get: anyone, count: anyone };

ParseServer.startApp({
  appId: process.env.PARSE_APP_ID || 'lineaverde',
  masterKey: process.env.PARSE_MASTER_KEY,
  databaseURI: process.env.DATABASE_URI,
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: 'http://localhost:1337/parse',
  filesAdapter: new FSFilesAdapter(),
  // The app sends its photos without a user session.
  fileUpload: { enableForPublic: true },
  // Staff log in through this function: the pass is compared here and never sent to a client.
  cloud: Parse => {
    Parse.Cloud.define('login', async ({ params }) => {
      const user = await new Parse.Query('LocalUser').equalTo('userName', String(params.userName)).first({ useMasterKey: true });
      return user !== undefined && user.get('pass') === params.pass;
    });
  },
  // The classes that the app reads and writes; clients may not create others.
  schema: {
    definitions: [
      {
        className: 'Avisos',
        fields: {
          androId: string,
          telefono: string,
          descripcion: string,
          location: { type: 'GeoPoint' },
          foto: { type: 'File' },
          fenvio: date,
          fencurso: date,
          fresuelto: date,
          estado: { type: 'Number' },
          visible: { type: 'Boolean' },
        },
        classLevelPermissions: { ...read, create: anyone, update: anyone },
      },
      // Only the master key (the operator, and the login function) reads or writes the staff.
      { className: 'LocalUser', fields: { userName: string, pass: string }, classLevelPermissions: {} },
    ],
  },
});
