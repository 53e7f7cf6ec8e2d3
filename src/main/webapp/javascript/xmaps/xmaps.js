/* Interactive diagrams on an HTML canvas, driven by the script that JSDraw and JSUpdate generate:
   Xcanvas holds the diagram (nodes, ports, lines, groups, background items) and draws it; the dock
   under it offers the diagram's dock operations and save, reload, previous, next and attributes. */
(function (window) {
  var NODE_W = 80, NODE_H = 50, PORT = 8;

  /* Every item: attributes, operations, event listeners and plain setters. */
  function Item(id) { this.id = id; this.attributes = []; this.operations = []; this.listeners = {}; this.selectable = false; }
  ["TextColor", "Tip", "BackgroundColor", "BorderColor", "BorderWidth", "Hidden", "Text", "Color", "Image",
   "Width", "Dash", "Type", "OriginArrow", "DestinationArrow", "Font", "CollapsedColor", "FrontImage", "CenterPorts"]
    .forEach(function (n) { Item.prototype["set" + n] = function (v) { this[n.charAt(0).toLowerCase() + n.substring(1)] = v; }; });
  Item.prototype.setSelectable = function (b) { this.selectable = b; };
  Item.prototype.setDraggable = function (b) { this.draggable = b; };
  Item.prototype.addAttribute = function (n, v) { this.attributes.push([n, v]); };
  Item.prototype.addOperation = function (n, a) { this.operations.push([n, a]); };
  Item.prototype.addEventListener = function (type, action) { (this.listeners[type] = this.listeners[type] || []).push(action); };
  Item.prototype.fire = function (type) { run(this.listeners[type], this); };
  Item.prototype.addLayerAttribute = function (n, v) { (this.layerAttributes = this.layerAttributes || []).push([n, v]); };
  Item.prototype.getCoordinates = function () { return {x: this.x, y: this.y}; };
  Item.prototype.setCoordinates = function (x, y) { this.x = x; this.y = y; };
  Item.prototype.setCollapsed = function () { this.collapsed = true; };
  Item.prototype.addXnode = function (n) { if (n) { this.nodes.push(n); n.group = this; } };

  function run(actions, item) {
    (actions || []).forEach(function (a) { new Function("item", a).call(item, item); });
  }
  function make(props) { var i = new Item(props.id); for (var k in props) i[k] = props[k]; return i; }
  function decode(s) { var t = document.createElement("textarea"); t.innerHTML = s == null ? "" : s; return t.value; }
  var images = {};
  function image(src) {
    if (!images[src]) { images[src] = new Image(); images[src].onload = function () { X.draw(); }; images[src].src = src; }
    return images[src].complete && images[src].naturalWidth ? images[src] : null;
  }

  var X = {
    canvas: null, flags: {}, listeners: {}, requestParameters: [], previousRequestParameters: [],
    clear: function () {
      this.nodes = []; this.ports = []; this.lines = []; this.texts = []; this.images = []; this.groups = [];
      this.attributes = []; this.operations = []; this.dock = []; this.listeners = {}; this.selected = null;
      this.requestParameters = []; this.previousRequestParameters = []; this.title = null;
      this.backgroundColor = "#ffffff"; this.borderColor = null; this.borderWidth = 0;
      this.boxBackgroundColor = "#ffffff"; this.boxBackgroundColorTitle = "#d0d0ff"; this.boxBackgroundColorOdd = "#f4f4f4";
      this.boxBackgroundColorEven = "#ffffff"; this.boxBorderColor = "#808080";
    },
    logout: function () { this.clear(); this.flags = {}; this.sessionKey = null; this.databaseKey = null; },
    loadJsFile: function (src) { var s = document.createElement("script"); s.src = src; document.head.appendChild(s); },
    getSessionKey: function () { return this.sessionKey == null ? "" : this.sessionKey; },
    addRequestParameter: function (n, v) { this.requestParameters.push([n, v]); },
    addPreviousRequestParameter: function (n, v) { this.previousRequestParameters.push([n, v]); },
    addAttribute: Item.prototype.addAttribute,
    addOperation: Item.prototype.addOperation,
    addEventListener: Item.prototype.addEventListener,
    addDockOperation: function (img, toggle, toggled, action, alt) { this.dock.push({image: img, toggle: toggle, toggled: toggled, action: action, alt: alt}); },
    addXnode: function (x, y, w, h, id, text, img) {
      var n = make({id: id, x: x, y: y, width: w || NODE_W, height: h || NODE_H, text: text, image: img, ports: [], kind: "node"});
      this.nodes.push(n); return n;
    },
    addXport: function (node, id) { var p = make({id: id, node: node, kind: "port"}); node.ports.push(p); this.ports.push(p); return p; },
    addXline: function (o, d, id) { var l = make({id: id, origin: o, destination: d, type: "STRAIGHT", width: 1, kind: "line"}); if (o) o.line = l; if (d) d.line = l; this.lines.push(l); return l; },
    addXbgtext: function (x, y, id, text) { var t = make({id: id, x: x, y: y, text: text}); this.texts.push(t); return t; },
    addXbgimage: function (x, y, id, img) { var i = make({id: id, x: x, y: y, image: img}); this.images.push(i); return i; },
    addXgroup: function (id, text) { var g = make({id: id, text: text, nodes: [], kind: "group"}); this.groups.push(g); return g; },
    getXnode: function (id) { for (var i = 0; i < this.nodes.length; i++) if (this.nodes[i].id == id) return this.nodes[i]; return null; },
    getXnodeIds: function () { return this.nodes.length ? this.nodes.map(function (n) { return n.id; }) : null; },
    showScale: function () { this.flags.scale = true; this.draw(); },
    isShowScale: function () { return !!this.flags.scale; },
    showAttributes: function () { this.flags.attributes = true; this.draw(); },
    isShowAttributes: function () { return !!this.flags.attributes; },

    /* Where a port sits: the node centre, or the point of the node's border facing the other end. */
    portPoint: function (p) {
      var n = visible(p.node), cx = n.x + n.width / 2, cy = n.y + n.height / 2;
      if (n !== p.node || p.node.centerPorts) return {x: cx, y: cy};
      var other = p.line && (p.line.origin === p ? p.line.destination : p.line.origin);
      if (!other) { var i = p.node.ports.indexOf(p); return {x: n.x + n.width * (i + 1) / (p.node.ports.length + 1), y: n.y + n.height}; }
      var on = visible(other.node), dx = on.x + on.width / 2 - cx, dy = on.y + on.height / 2 - cy;
      var s = Math.min(Math.abs(n.width / 2 / (dx || 1e-9)), Math.abs(n.height / 2 / (dy || 1e-9)));
      return {x: cx + dx * s, y: cy + dy * s};
    },

    draw: function () {
      var c = this.canvas = this.canvas || document.getElementById("canvas");
      if (!c) return;
      if (!c.bound) bind(c);
      var g = c.getContext("2d"), self = this, right = 0, bottom = 0;
      this.nodes.concat(this.texts, this.images).forEach(function (i) { right = Math.max(right, i.x + (i.width || 200)); bottom = Math.max(bottom, i.y + (i.height || 40)); });
      c.width = Math.max(1200, right + 60); c.height = Math.max(800, bottom + 100);
      g.fillStyle = this.backgroundColor; g.fillRect(0, 0, c.width, c.height);
      if (this.borderWidth > 0) { g.lineWidth = this.borderWidth; g.strokeStyle = this.borderColor || "#000000"; if (this.borderStyle == "dashed") g.setLineDash([6, 4]); g.strokeRect(0, 0, c.width, c.height); g.setLineDash([]); }
      g.textBaseline = "middle"; g.textAlign = "center"; g.font = "12px Arial";
      this.images.forEach(function (i) { var im = image(i.image); if (im) g.drawImage(im, i.x, i.y); });
      this.texts.forEach(function (t) { g.font = t.font || "12px Arial"; g.fillStyle = t.color || "#000000"; g.textAlign = "left"; g.fillText(decode(t.text), t.x, t.y); });
      g.textAlign = "center"; g.font = "12px Arial";
      this.groups.forEach(function (gr) {
        var b = gr.box = box(gr);
        if (!b) return;
        g.fillStyle = gr.collapsed ? (gr.collapsedColor || "#c0c0c0") : (gr.color || "#eef2ff");
        g.fillRect(b.x, b.y, b.width, b.height); g.strokeStyle = "#808080"; g.lineWidth = 1; g.strokeRect(b.x, b.y, b.width, b.height);
        var src = (gr.collapsed && gr.frontImage) || gr.image, im = src && image(src);
        if (im) g.drawImage(im, b.x + 2, b.y + 2);
        g.fillStyle = gr.textColor || "#000000"; g.fillText(decode(gr.text), b.x + b.width / 2, b.y + (gr.collapsed ? b.height / 2 : 10));
      });
      this.lines.forEach(function (l) {
        if (!l.origin || !l.destination) return;
        var a = self.portPoint(l.origin), b = self.portPoint(l.destination);
        g.strokeStyle = g.fillStyle = l === self.selected ? "#ff0000" : (l.color || "#000000");
        g.lineWidth = l.width > 0 ? l.width : 1; g.setLineDash(l.dash > 0 ? [l.dash, l.dash] : []);
        g.beginPath(); g.moveTo(a.x, a.y);
        var mid;
        if (l.type == "CURVED") { var cx = (a.x + b.x) / 2 - (b.y - a.y) / 4, cy = (a.y + b.y) / 2 + (b.x - a.x) / 4; g.quadraticCurveTo(cx, cy, b.x, b.y); mid = {x: (a.x + 2 * cx + b.x) / 4, y: (a.y + 2 * cy + b.y) / 4}; }
        else if (l.type == "ORTHOGONAL") { var mx = (a.x + b.x) / 2; g.lineTo(mx, a.y); g.lineTo(mx, b.y); g.lineTo(b.x, b.y); mid = {x: mx, y: (a.y + b.y) / 2}; }
        else { g.lineTo(b.x, b.y); mid = {x: (a.x + b.x) / 2, y: (a.y + b.y) / 2}; }
        g.stroke(); g.setLineDash([]);
        var from = l.type == "ORTHOGONAL" ? {x: (a.x + b.x) / 2, y: b.y} : l.type == "CURVED" ? mid : a;
        if (l.destinationArrow) arrow(g, from, b);
        if (l.originArrow) arrow(g, l.type == "ORTHOGONAL" ? {x: (a.x + b.x) / 2, y: a.y} : l.type == "CURVED" ? mid : b, a);
        var im = l.image && image(l.image);
        if (im) g.drawImage(im, mid.x - im.width / 2, mid.y - im.height / 2);
        if (l.text) { g.fillStyle = "#000000"; g.fillText(decode(l.text), mid.x, mid.y - 8); }
        l.mid = mid;
      });
      this.nodes.forEach(function (n) {
        if (visible(n) !== n) return;
        g.fillStyle = n.backgroundColor || "#ffffe0"; g.fillRect(n.x, n.y, n.width, n.height);
        g.lineWidth = n === self.selected ? 3 : (n.borderWidth > 0 ? n.borderWidth : 1);
        g.strokeStyle = n === self.selected ? "#ff0000" : (n.borderColor || "#000000"); g.strokeRect(n.x, n.y, n.width, n.height);
        var im = n.image && image(n.image);
        if (im) g.drawImage(im, n.x + (n.width - im.width) / 2, n.y + 2);
        g.fillStyle = n.textColor || "#000000"; g.fillText(decode(n.text), n.x + n.width / 2, n.y + (im ? n.height - 8 : n.height / 2));
        n.ports.forEach(function (p) {
          if (p.hidden) return;
          var pt = self.portPoint(p);
          g.fillStyle = p.backgroundColor || "#ffffff"; g.fillRect(pt.x - PORT / 2, pt.y - PORT / 2, PORT, PORT);
          g.lineWidth = 1; g.strokeStyle = p === self.selected ? "#ff0000" : (p.borderColor || "#000000"); g.strokeRect(pt.x - PORT / 2, pt.y - PORT / 2, PORT, PORT);
          if (p.text) { g.fillStyle = p.textColor || "#000000"; g.fillText(decode(p.text), pt.x, pt.y + PORT + 4); }
        });
      });
      if (this.title) { g.font = "bold 14px Arial"; g.textAlign = "left"; g.fillStyle = "#000000"; g.fillText(decode(this.title), 10, 14); }
      if (this.flags.scale) { g.fillStyle = "#000000"; g.font = "9px Arial"; for (var x = 0; x < c.width; x += 100) { g.fillRect(x, c.height - 6, 1, 6); g.fillText(x, x + 2, c.height - 12); } }
      if (this.flags.attributes) table(g, c.width, this.selected || this);
      dock(this);
    }
  };
  X.clear();

  function visible(n) { return n.group && n.group.collapsed && n.group.box ? n.group.box : n; }
  function box(gr) {
    if (!gr.nodes.length) return null;
    var x1 = 1e9, y1 = 1e9, x2 = -1e9, y2 = -1e9;
    gr.nodes.forEach(function (n) { x1 = Math.min(x1, n.x); y1 = Math.min(y1, n.y); x2 = Math.max(x2, n.x + n.width); y2 = Math.max(y2, n.y + n.height); });
    return gr.collapsed ? {x: x1, y: y1, width: NODE_W, height: NODE_H} : {x: x1 - 10, y: y1 - 20, width: x2 - x1 + 20, height: y2 - y1 + 30};
  }
  function arrow(g, from, to) {
    var a = Math.atan2(to.y - from.y, to.x - from.x);
    g.beginPath(); g.moveTo(to.x, to.y);
    g.lineTo(to.x - 10 * Math.cos(a - 0.4), to.y - 10 * Math.sin(a - 0.4)); g.lineTo(to.x - 10 * Math.cos(a + 0.4), to.y - 10 * Math.sin(a + 0.4));
    g.closePath(); g.fill();
  }
  /* The attributes of the selected item (or of the diagram) in a box at the top right. */
  function table(g, width, item) {
    var rows = [[item.text ? decode(item.text) : (item.id || "Diagram"), ""]].concat(item.attributes), x = width - 260;
    g.font = "11px Arial"; g.textAlign = "left";
    rows.forEach(function (r, i) {
      g.fillStyle = i == 0 ? X.boxBackgroundColorTitle : i % 2 ? X.boxBackgroundColorOdd : X.boxBackgroundColorEven;
      g.fillRect(x, 30 + i * 18, 250, 18); g.strokeStyle = X.boxBorderColor; g.strokeRect(x, 30 + i * 18, 250, 18);
      g.fillStyle = "#000000"; g.fillText(r[0] + (r[1] !== "" ? ": " + r[1] : ""), x + 4, 39 + i * 18);
    });
  }
  function hit(x, y) {
    var found = null;
    X.ports.forEach(function (p) { if (!p.hidden && visible(p.node) === p.node) { var pt = X.portPoint(p); if (Math.abs(pt.x - x) <= PORT && Math.abs(pt.y - y) <= PORT) found = found || p; } });
    X.nodes.forEach(function (n) { var v = visible(n); if (!found && x >= v.x && x <= v.x + v.width && y >= v.y && y <= v.y + v.height) found = v === n ? n : n.group; });
    X.lines.forEach(function (l) { if (!found && l.mid && Math.abs(l.mid.x - x) < 8 && Math.abs(l.mid.y - y) < 8) found = l; });
    X.groups.forEach(function (gr) { var b = gr.box; if (!found && b && x >= b.x && x <= b.x + b.width && y >= b.y && y <= b.y + b.height) found = gr; });
    return found;
  }
  function select(item) {
    if (X.selected === item) return;
    if (X.selected) { X.selected.fire("unselect"); run(X.listeners.unselect, X.selected); }
    X.selected = item && item.kind != "group" && X.selectAllowed && item.selectable ? item : null;
    if (X.selected) { X.selected.fire("select"); run(X.listeners.select, X.selected); }
  }
  function bind(c) {
    c.bound = true;
    var drag = null;
    function at(e) { var r = c.getBoundingClientRect(); return {x: e.clientX - r.left, y: e.clientY - r.top}; }
    c.addEventListener("mousedown", function (e) {
      var p = at(e), item = hit(p.x, p.y);
      menu(null);
      select(item); X.draw();
      if (item && item.kind == "node" && X.dragAllowed && item.draggable) { drag = {node: item, dx: p.x - item.x, dy: p.y - item.y}; run(X.listeners.dragStart, item); }
    });
    c.addEventListener("mousemove", function (e) {
      var p = at(e), item = hit(p.x, p.y);
      c.title = item && item.tip ? decode(item.tip) : "";
      if (drag) { drag.node.x = Math.max(0, p.x - drag.dx); drag.node.y = Math.max(0, p.y - drag.dy); drag.moved = true; X.draw(); }
    });
    c.addEventListener("mouseup", function () { if (drag && drag.moved) run(X.listeners.dragEnd, drag.node); drag = null; });
    c.addEventListener("dblclick", function (e) {
      var p = at(e), item = hit(p.x, p.y);
      if (item && item.kind == "group") { item.collapsed = !item.collapsed; item.fire(item.collapsed ? "collapse" : "expand"); run(X.listeners[item.collapsed ? "collapse" : "expand"], item); X.draw(); }
      else if (item && item.kind == "node" && X.next) { X.selected = item; X.goNext(); }
    });
    c.addEventListener("contextmenu", function (e) {
      var p = at(e), item = hit(p.x, p.y) || X;
      if (item.operations.length) { e.preventDefault(); menu(item, e.pageX, e.pageY); }
    });
  }
  /* The operations of an item, as a menu at the mouse. */
  function menu(item, x, y) {
    var m = document.getElementById("xmenu");
    if (m) m.parentNode.removeChild(m);
    if (!item) return;
    m = document.createElement("div"); m.id = "xmenu";
    m.style.cssText = "position:absolute;background:#fff;border:1px solid #888;font:12px Arial;z-index:10;left:" + x + "px;top:" + y + "px";
    item.operations.forEach(function (o) {
      var a = document.createElement("div"); a.textContent = o[0]; a.style.padding = "2px 8px"; a.style.cursor = "pointer";
      a.onclick = function () { menu(null); run([o[1]], item); };
      m.appendChild(a);
    });
    document.body.appendChild(m);
  }
  /* The dock: the diagram's dock operations, then save, reload, previous, next and attributes. */
  function dock(x) {
    var d = document.getElementById("xdock");
    if (!d) { d = document.createElement("div"); d.id = "xdock"; d.style.cssText = "position:fixed;bottom:0;left:0;padding:4px;background:#eee;font:12px Arial"; document.body.appendChild(d); }
    d.innerHTML = ""; d.style.display = x.hiddenDock ? "none" : "";
    function button(label, img, title, action) {
      var b = document.createElement("button"); b.type = "button"; b.title = title || label;
      if (img) { var i = document.createElement("img"); i.src = img; i.alt = title || label; b.appendChild(i); } else b.textContent = label;
      b.onclick = action; d.appendChild(b); return b;
    }
    x.dock.forEach(function (o) {
      var b = button(o.alt, o.image, o.alt, function () { if (o.toggle) { o.toggled = !o.toggled; b.style.borderStyle = o.toggled ? "inset" : ""; } run([o.action], o); });
      if (o.toggled) b.style.borderStyle = "inset";
    });
    if (x.saveAllowed || x.saveInMemoryAllowed) button("Save", null, "Save node positions", function () { x.save(); });
    if (x.reloadAllowed) button("Reload", null, "Reload the diagram", function () { window.location.reload(); });
    if (x.previous) button("Previous", null, "Back to the layer above", function () { x.goPrevious(); });
    if (x.next) button("Next", null, "Into the layer of the selected node", function () { x.goNext(); });
    button("Attributes", null, "Show or hide attributes", function () { x.flags.attributes = !x.flags.attributes; x.draw(); });
  }
  function go(params) {
    window.location.href = window.location.pathname + "?" + params.map(function (p) {
      return encodeURIComponent(p[0]) + "=" + encodeURIComponent(p[1] == null ? "" : p[1]);
    }).join("&");
  }
  function param(list, name) { for (var i = 0; i < list.length; i++) if (list[i][0] == name) return list[i][1]; return null; }
  X.goNext = function () {
    var n = this.selected;
    if (!n || n.kind != "node") { alert("Select a node first"); return; }
    var override = (n.layerAttributes || []).concat([["_xlevel", (parseInt(param(this.requestParameters, "_xlevel") || "0", 10) + 1)], ["_xprev_title", this.title]]);
    go(this.requestParameters.filter(function (p) { return param(override, p[0]) == null; }).concat(override));
  };
  X.goPrevious = function () {
    if (this.previousRequestParameters.length) go(this.previousRequestParameters); else window.history.back();
  };
  /* Sends the node positions to the server: into the session copy, and into the database too when allowed. */
  X.save = function () {
    var xml = "<Coordinates>" + this.nodes.map(function (n) {
      return '<Node id="' + String(n.id).replace(/&/g, "&amp;").replace(/"/g, "&quot;").replace(/</g, "&lt;") + '" x="' + Math.round(n.x) + '" y="' + Math.round(n.y) + '"/>';
    }).join("") + "</Coordinates>";
    var r = new XMLHttpRequest();
    r.open("POST", "/activator/xmaps/coordinates", true);
    r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    r.onload = function () { window.status = r.status == 200 ? "Saved" : r.responseText; if (r.status != 200) alert(r.responseText); };
    r.send("sessionKey=" + encodeURIComponent(this.getSessionKey()) + "&diagramId=" + encodeURIComponent(this.saveAllowed && this.databaseKey || "") + "&coordinates=" + encodeURIComponent(xml));
  };
  ["SessionKey", "DatabaseKey", "DragAllowed", "SelectAllowed", "HiddenDock", "Title", "DatabaseDiagramName", "DatabaseDiagramSolution",
   "BackgroundColor", "BorderColor", "BorderStyle", "BorderWidth", "BoxBackgroundColor", "BoxBackgroundColorTitle", "BoxBackgroundColorOdd",
   "BoxBackgroundColorEven", "BoxBorderColor", "SaveAllowed", "SaveInMemoryAllowed", "ReloadAllowed", "Previous", "Next"]
    .forEach(function (n) { X["set" + n] = function (v) { this[n.charAt(0).toLowerCase() + n.substring(1)] = v; }; });
  ["SaveAllowed", "SaveInMemoryAllowed", "ReloadAllowed"].forEach(function (n) { X["is" + n] = function () { return !!this[n.charAt(0).toLowerCase() + n.substring(1)]; }; });

  /* Moves nodes to new places in half a second. */
  var Animate = {
    queue: [],
    translate: function (id, x, y) { var n = X.getXnode(id); if (n) this.queue.push({node: n, x0: n.x, y0: n.y, x: x, y: y}); },
    flush: function () {
      var moves = this.queue, start = null;
      this.queue = [];
      function step(t) {
        start = start || t;
        var f = Math.min(1, (t - start) / 500);
        moves.forEach(function (m) { m.node.x = m.x0 + (m.x - m.x0) * f; m.node.y = m.y0 + (m.y - m.y0) * f; });
        X.draw();
        if (f < 1) window.requestAnimationFrame(step);
      }
      if (moves.length) window.requestAnimationFrame(step);
    }
  };
  window.Xcanvas = X;
  window.Animate = Animate;
  window.Xline = {STRAIGHT: "STRAIGHT", CURVED: "CURVED", ORTHOGONAL: "ORTHOGONAL"};
})(window);
