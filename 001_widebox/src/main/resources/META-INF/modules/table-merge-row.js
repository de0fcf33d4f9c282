// Tables of class "table-merge-row": cells of the given column (index, as a string) that repeat the cell above are
// merged into it (rowspan), as the listing of violations by regulation shows them.
define(["jquery"], function ($) {
    return function (column) {
        var index = parseInt(column, 10);
        $("table.table-merge-row").each(function () {
            var first = null, text = null;
            $(this).find("tr").each(function () {
                var cell = $(this).children("td").eq(index);
                if (cell.length === 0) {
                    first = null;
                    return;
                }
                if (first !== null && cell.text() === text) {
                    first.attr("rowspan", (parseInt(first.attr("rowspan") || "1", 10) + 1));
                    cell.remove();
                } else {
                    first = cell;
                    text = cell.text();
                }
            });
        });
    };
});
