// The classic catalog tree (servicetree): keeps the scroll position across the reloads of expand and collapse.
function saveCurrentScrollPos() {
    top.scrollY = window.pageYOffset || document.documentElement.scrollTop;
    return true;
}
