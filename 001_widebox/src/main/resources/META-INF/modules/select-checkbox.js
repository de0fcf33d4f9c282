// The "select all" checkbox of a grid (class select-all) checks or unchecks the row checkboxes (class select-item).
define(["jquery"], function ($) {
    $(document).on("change", "input.select-all", function () {
        $(this).closest("form").find("input.select-item").prop("checked", this.checked);
    });
});
