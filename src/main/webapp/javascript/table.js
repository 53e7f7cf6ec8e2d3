// Rows of the UI dialog's identifier table: a click shows that row's data and hides the others.
function showHideRowContent(id, prefix, count) {
    for (var i = 0; i < count; i++) {
        var e = document.getElementById(prefix + i);
        if (e != null) {
            e.className = (prefix + i) === id ? "unhidden" : "hidden";
        }
    }
}

function mouseOver(row) {
    row.style.backgroundColor = "#ddeeff";
}

function mouseOut(row) {
    row.style.backgroundColor = "";
}
