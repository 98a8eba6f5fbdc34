// Language service over the scripts of one engine. typescript.js has defined the global `ts`
// before this runs; the value of this file is the object JsEngine calls.
(function (ts) {
  var scripts = {};
  var host = {
    getScriptFileNames: function () { return Object.keys(scripts); },
    getScriptVersion: function (name) { return scripts[name] ? String(scripts[name].version) : "0"; },
    getScriptSnapshot: function (name) {
      var s = scripts[name];
      return s ? ts.ScriptSnapshot.fromString(s.text) : undefined;
    },
    getCurrentDirectory: function () { return ""; },
    // Shell scripts are plain JavaScript; no library declarations are loaded, so only what the
    // scripts declare themselves is proposed and checked.
    getCompilationSettings: function () {
      return { allowJs: true, noLib: true, target: ts.ScriptTarget.ES2020 };
    },
    getDefaultLibFileName: function () { return "lib.d.ts"; },
    fileExists: function (name) { return scripts.hasOwnProperty(name); },
    readFile: function (name) { return scripts[name] ? scripts[name].text : undefined; }
  };
  var service = ts.createLanguageService(host, ts.createDocumentRegistry());

  function diagnostics(list) {
    return list.map(function (d) {
      return { start: d.start, length: d.length,
               message: ts.flattenDiagnosticMessageText(d.messageText, "\n"),
               category: ts.DiagnosticCategory[d.category] };
    });
  }

  function parts(list) {
    return (list || []).map(function (p) { return { text: p.text, kind: p.kind }; });
  }

  return {
    addScript: function (name, text) { scripts[name] = { text: text, version: 1 }; },
    updateScript: function (name, text) {
      var s = scripts[name];
      scripts[name] = { text: text, version: s ? s.version + 1 : 1 };
    },
    removeScript: function (name) { delete scripts[name]; },
    getFileNames: function () { return Object.keys(scripts); },
    getSyntaxErrors: function (name) { return diagnostics(service.getSyntacticDiagnostics(name)); },
    getSemanticErrors: function (name) { return diagnostics(service.getSemanticDiagnostics(name)); },
    getCompletionInfo: function (name, position) {
      var info = service.getCompletionsAtPosition(name, position, {});
      if (!info) return null;
      return { isGlobalCompletion: !!info.isGlobalCompletion, isMemberCompletion: !!info.isMemberCompletion,
               isNewIdentifierLocation: !!info.isNewIdentifierLocation,
               entries: info.entries.map(function (e) {
                 return { name: e.name, kind: e.kind, kindModifiers: e.kindModifiers || "" };
               }) };
    },
    // Details of the named completion entries at a position, by name; names without details are
    // left out.
    getDetails: function (name, position, names) {
      var result = {};
      for (var i = 0; i < names.length; i++) {
        var entry = names[i];
        var d = service.getCompletionEntryDetails(name, position, entry, {}, undefined, undefined, undefined);
        if (d) result[entry] = { displayParts: parts(d.displayParts), documentation: parts(d.documentation) };
      }
      return result;
    },
    getLineAndCharacter: function (name, position) {
      var lc = service.getProgram().getSourceFile(name).getLineAndCharacterOfPosition(position);
      return [lc.line, lc.character];
    },
    // Formats the whole script; the result is the new text and the offset moved along with it.
    format: function (name, offset) {
      var text = scripts[name].text;
      var edits = service.getFormattingEditsForDocument(name, ts.getDefaultFormatCodeSettings("\n"));
      for (var i = edits.length - 1; i >= 0; i--) {
        var e = edits[i], start = e.span.start, end = start + e.span.length;
        text = text.substring(0, start) + e.newText + text.substring(end);
        if (end <= offset) offset += e.newText.length - e.span.length;
        else if (start < offset) offset = start + e.newText.length;
      }
      return [text, offset];
    }
  };
})(ts)
