// Page-side session replay recorder: once the app hands over a message port, posts the page's
// viewport and a full snapshot of its document as rrweb events. Evaluates to true.
(function () {
  if (window.__ampRecorder) return true;
  window.__ampRecorder = true;
  var nextId = 1;
  var ids = new WeakMap();
  function id(node) {
    if (!ids.has(node)) ids.set(node, nextId++);
    return ids.get(node);
  }
  function serialize(node) {
    var children = [];
    for (var c = node.firstChild; c; c = c.nextSibling) {
      var s = serialize(c);
      if (s) children.push(s);
    }
    if (node.nodeType === 9) return { type: 0, id: id(node), childNodes: children };
    if (node.nodeType === 3) return { type: 3, id: id(node), textContent: node.textContent };
    if (node.nodeType !== 1) return null;
    var attributes = {};
    for (var i = 0; i < node.attributes.length; i++) attributes[node.attributes[i].name] = node.attributes[i].value;
    return { type: 2, id: id(node), tagName: node.tagName.toLowerCase(), attributes: attributes, childNodes: children };
  }
  function post(port, type, data) {
    port.postMessage(JSON.stringify({ type: type, timestamp: Date.now(), data: data }));
  }
  function viewport(port) {
    post(port, "ViewportResized", { payload: { width: window.innerWidth, height: window.innerHeight } });
  }
  window.addEventListener("message", function (event) {
    if (event.data !== "activate_recording_channel:__AMP_HANDSHAKE_TOKEN__" || !event.ports || !event.ports[0]) return;
    var port = event.ports[0];
    viewport(port);
    post(port, 2, { node: serialize(document), initialOffset: { left: 0, top: 0 } });
    window.addEventListener("resize", function () { viewport(port); });
  });
  return true;
})();
