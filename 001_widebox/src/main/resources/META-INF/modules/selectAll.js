// A "select all" check box (class "select-all") checks or clears the other check boxes of its group (".select-all-group").
define(["jquery"], function ($) {
    $(document).on("change", "input.select-all", function () {
        $(this).closest(".select-all-group").find("input[type=checkbox]").not(this).prop("checked", this.checked);
    });
});
