// The menu library that TreeViewStructureCodeWriter writes for: FutureMenu holds FutureMenuItems
// (id, label, url, target, action, parent item, key, visible) and writes them as nested lists
// into the element "menu"+windowId. Each view link opens its tree as a new instance.
var INVENTORY = "inventory", CLOSE_INVENTORY = "close_inventory";
function FutureMenuItem(id, label, url, target, action, parent, key, visible) {
  this.label = label; this.url = url; this.target = target; this.action = action;
  this.parent = parent; this.key = key; this.children = [];
}
function FutureMenu(kind) { this.kind = kind; this.items = []; this.byKey = {}; }
FutureMenu.ID = 0;
FutureMenu.prototype.add = function(item) {
  this.byKey[item.key] = item;
  (item.parent ? item.parent.children : this.items).push(item);
};
FutureMenu.prototype.getFutureItem = function(key) { return this.byKey[key]; };
FutureMenu.prototype.setItemLeftPos = function() {};
FutureMenu.prototype.html = function(items) {
  var s = "<ul>";
  for (var i = 0; i < items.length; i++) {
    var it = items[i], label = it.label.replace(/&/g, "&amp;").replace(/</g, "&lt;");
    if (it.url) {
      var url = it.url + (it.url.indexOf("?") < 0 ? "?" : "&") + "instance=" + (++FutureMenu.ID);
      s += "<li><a href=\"" + url.replace(/"/g, "&quot;") + "\">" + label + "</a>";
    } else {
      s += "<li>" + label;
    }
    s += (it.children.length ? this.html(it.children) : "") + "</li>";
  }
  return s + "</ul>";
};
FutureMenu.prototype.write = function(windowId) {
  document.getElementById("menu" + windowId).innerHTML = this.html(this.items);
};
