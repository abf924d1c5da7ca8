// ES app es.jalrevio.runtime, served as an .rpk by the server stand-in; the JS-engine stand-in runs no JS.
(function (global) {
  global.__esApp = { appName: 'es.jalrevio.runtime', version: '0.0.1' };
})(this);
