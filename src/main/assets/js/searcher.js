// Find in page. The browser calls Searcher.search(text), next(), previous() and fallback() through
// javascript: URLs (so none of them returns a value) and gets "match i of n" back through
// _Searcher.setInfo(index, count), index counted from 0 and -1 when nothing is found.
(function () {
    if (window.Searcher) {
        return;
    }

    var HIGHLIGHT = '#FFFF00';
    var CURRENT = '#FF9632';
    var SKIP = { SCRIPT: true, STYLE: true, NOSCRIPT: true, TEXTAREA: true, SELECT: true };

    var matches = [];
    var current = -1;

    function report() {
        if (window._Searcher) {
            window._Searcher.setInfo(current, matches.length);
        }
    }

    function textNodes(node, list) {
        for (var child = node.firstChild; child; child = child.nextSibling) {
            if (child.nodeType === 3) {
                list.push(child);
            } else if (child.nodeType === 1 && !SKIP[child.nodeName]) {
                textNodes(child, list);
            }
        }
        return list;
    }

    function clear() {
        for (var i = 0; i < matches.length; i++) {
            var span = matches[i];
            var parent = span.parentNode;
            if (parent) {
                parent.replaceChild(document.createTextNode(span.textContent), span);
                parent.normalize();
            }
        }
        matches = [];
        current = -1;
    }

    function select(index) {
        if (current >= 0) {
            matches[current].style.backgroundColor = HIGHLIGHT;
        }
        current = index;
        if (current >= 0) {
            matches[current].style.backgroundColor = CURRENT;
            matches[current].scrollIntoView(false);
        }
        report();
    }

    function mark(node, needle) {
        var pos = node.nodeValue.toLowerCase().indexOf(needle);
        while (pos >= 0) {
            var match = node.splitText(pos);
            node = match.splitText(needle.length);
            var span = document.createElement('span');
            span.style.backgroundColor = HIGHLIGHT;
            span.style.color = '#000000';
            match.parentNode.replaceChild(span, match);
            span.appendChild(match);
            matches.push(span);
            pos = node.nodeValue.toLowerCase().indexOf(needle);
        }
    }

    window.Searcher = {
        search: function (text) {
            clear();
            var needle = String(text).toLowerCase();
            if (needle.length > 0 && document.body) {
                var nodes = textNodes(document.body, []);
                for (var i = 0; i < nodes.length; i++) {
                    mark(nodes[i], needle);
                }
            }
            select(matches.length > 0 ? 0 : -1);
        },
        next: function () {
            if (matches.length > 0) {
                select((current + 1) % matches.length);
            }
        },
        previous: function () {
            if (matches.length > 0) {
                select((current - 1 + matches.length) % matches.length);
            }
        },
        fallback: function () {
            clear();
            report();
        }
    };
})();
