// FileProcessDetails requires this module; its form needs no script of its own (the date field is the datepicker
// module's), so the module defines nothing.
define([], function () {
});
