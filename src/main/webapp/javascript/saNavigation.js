// Tabs of the UI dialog's data: the selected tab is marked, the pointed one highlighted.
function highlightTab(tab) {
    if (tab.className !== "tabSelected") {
        tab.className = "tabHighlighted";
    }
}

function unHighlightTab(tab) {
    if (tab.className !== "tabSelected") {
        tab.className = "tabUnSelected";
    }
}

function selectTab(tab) {
    var cells = tab.parentNode.getElementsByTagName("td");
    for (var i = 0; i < cells.length; i++) {
        cells[i].className = "tabUnSelected";
    }
    tab.className = "tabSelected";
}
