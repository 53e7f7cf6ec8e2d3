/* Finds the window that shows the diagram (the one whose page loaded xmaps.js and drew its canvas):
   this window, a frame of it or of its parents, or the window that opened it. */
function getXDiagramWindow() {
  function search(w) {
    try {
      if (w.Xcanvas && w.Xcanvas.canvas) return w;
      for (var i = 0; i < w.frames.length; i++) { var f = search(w.frames[i]); if (f) return f; }
    } catch (e) { /* a frame of another origin */ }
    return null;
  }
  var found = search(window.top) || (window.opener && search(window.opener.top));
  if (!found) throw new Error("No diagram window found");
  return found;
}
