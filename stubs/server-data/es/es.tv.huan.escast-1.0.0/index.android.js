// ES app es.tv.huan.escast, served as an .rpk by the server stand-in; the JS-engine stand-in runs no JS.
(function (global) {
  global.__esApp = { appName: 'es.tv.huan.escast', version: '1.0.0' };
})(this);
