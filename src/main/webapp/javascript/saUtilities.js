// Helpers of the pages the interaction servlets generate.

// Time of the user's last activity on the page (mouse or key), for the auto logout.
var saLastActivity = new Date().getTime();

function logoutTimerReset() {
    saLastActivity = new Date().getTime();
}

// Checks each field named by the hidden inputs <prefix>1..<prefix>N ("name,type", N in the hidden
// input countId) against its type; shows the first wrong one and stops the submission.
function validateDataTypes(countId, prefix) {
    var count = parseInt(document.getElementById(countId).value, 10);
    for (var i = 1; i <= count; i++) {
        var spec = document.getElementById(prefix + i).value.split(",");
        var field = document.getElementsByName(spec[0])[0];
        var value = field == null ? "" : field.value;
        var ok = value === "" || spec[1] === "String" || spec[1] === "Object"
            || (spec[1] === "Integer" && /^[-+]?\d+$/.test(value))
            || (spec[1] === "Float" && /^[-+]?(\d+\.?\d*|\.\d+)([eE][-+]?\d+)?$/.test(value))
            || (spec[1] === "Boolean" && /^(true|false)$/i.test(value));
        if (!ok) {
            alert("The value of " + spec[0] + " must be of type " + spec[1] + ".");
            field.focus();
            return false;
        }
    }
    return true;
}
