// Text areas grow with what is typed in them.
define(["jquery"], function ($) {
    $(document).on("input", "textarea", function () {
        this.style.height = "auto";
        this.style.height = this.scrollHeight + "px";
    });
});
