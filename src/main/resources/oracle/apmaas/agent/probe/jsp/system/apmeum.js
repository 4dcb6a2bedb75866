(function () {
  var apmeum = window.apmeum || (window.apmeum = {});
  if (apmeum.libInited) { return; }
  apmeum.libInited = true;
  function send(type, data) {
    if (!apmeum.baseCollectorUrl || ((apmeum.obs & type.bit) === 0)) { return; }
    var body = { type: type.name, agentId: apmeum.agentId, agentVersionKey: apmeum.agentVersionKey, customerId: apmeum.customerId,
      appKey: apmeum.appKey, operationId: apmeum.operationId, sid: apmeum.sid, page: location.href, time: Number(new Date), data: data };
    try {
      var xhr = new XMLHttpRequest();
      xhr.open('POST', apmeum.baseCollectorUrl + 'type=' + type.name, true);
      xhr.timeout = Number(apmeum.connectionTimeout) || 2000;
      xhr.setRequestHeader('Content-Type', 'application/json');
      xhr.send(JSON.stringify(body));
    } catch (e) { }
  }
  var PAGEVIEW = { name: 'pageview', bit: 1 }, AJAX = { name: 'ajax', bit: 2 }, ERROR = { name: 'error', bit: 4 },
    EVENT = { name: 'event', bit: 8 }, CLICK = { name: 'click', bit: 16 };
  window.addEventListener('load', function () {
    send(PAGEVIEW, { loadTime: Number(new Date) - (apmeum.responseStart || Number(new Date)), statusCode: apmeum.statusCode });
  });
  window.addEventListener('error', function (e) { send(ERROR, { message: e.message, source: e.filename, line: e.lineno }); });
  document.addEventListener('click', function (e) { var t = e.target || {}; send(CLICK, { tag: t.tagName, id: t.id }); }, true);
  apmeum.event = function (name, detail) { send(EVENT, { name: name, detail: detail }); };
  var open = XMLHttpRequest.prototype.open, sendXhr = XMLHttpRequest.prototype.send;
  XMLHttpRequest.prototype.open = function (method, url) { this._apmeum = { method: method, url: url }; return open.apply(this, arguments); };
  XMLHttpRequest.prototype.send = function () {
    var xhr = this, info = xhr._apmeum, start = Number(new Date);
    if (info && String(info.url).indexOf(apmeum.baseCollectorUrl) !== 0) {
      xhr.addEventListener('loadend', function () {
        send(AJAX, { method: info.method, url: info.url, status: xhr.status, duration: Number(new Date) - start });
      });
    }
    return sendXhr.apply(this, arguments);
  };
}());
