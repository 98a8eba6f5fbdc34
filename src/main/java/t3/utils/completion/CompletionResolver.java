/*
 * Turns TypeScript language-service completions for a script into CopyFormat items. A single
 * TypeScriptSession is created by the constructor and retried lazily when creation failed;
 * getCompletionItems loads the script, asks for completions at an offset and fetches details for
 * callable entries in one getReferences call. Details of declared global symbols stay in
 * detailCache across calls, so later requests skip reloading them. disposeService interrupts a
 * running execution, while releaseLanguageService disposes the session.
 */
package t3.utils.completion;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.completion.CompletionProposalBase;
import t3.utils.help.model.DocumentationInfo;
import t3.utils.typescript.CompletionDetails;
import t3.utils.typescript.CompletionEntry;
import t3.utils.typescript.CompletionInfo;
import t3.utils.typescript.DisplayPart;
import t3.utils.typescript.JsEngineException;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptSession;

public class CompletionResolver {
	private TypeScriptSession languageService;

	/**
	 * Maps a name to its CompletionDetails for declared global symbols; it lives as long as the
	 * resolver.
	 */
	private final Map detailCache;

	public CompletionResolver() {
		// A creation failure is swallowed: the field stays null and the next getLanguageService
		// call tries again.
		this.getLanguageService();
		this.detailCache = new HashMap();
	}

	public void releaseLanguageService() {
		if (this.languageService != null) {
			try {
				this.languageService.dispose();
			} catch (final JsEngineException e) {
				Logger.info(e, "Could not release file language service");
			}
		}
	}

	public void disposeService() {
		if (this.languageService != null) {
			this.languageService.interruptExecution();
		}

	}

	public List getCompletionItems(final String script, final int offset, final Future prefixFuture)
			throws JsEngineException, ExecutionException, InterruptedException {
		final List result = new ArrayList();
		final TypeScriptSession languageService = this.getLanguageService();
		// With no session the result is an empty list, not an error.
		if (languageService == null) {
			return result;
		} else {
			// The space is appended at the end, so offset still addresses the same character.
			final String newScript = script + " ";
			languageService.updateScript(newScript);
			final CompletionInfo completionInfo = languageService.getCompletionInfo(offset);

			if (completionInfo == null) {
				return result;
			} else {
				// Blocks until the prefix future completes; a failure there surfaces as
				// ExecutionException.
				final String typedPrefix = (String) prefixFuture.get();
				// only callables whose details are not cached yet and that match the typed prefix
				final List namesToLoad = completionInfo.getEntries().stream()
						.filter((item) -> {
							return CompletionKinds.CALLABLE_KINDS.contains(item.getKind());
						}).map(CompletionEntry::getName).filter((name) -> {
							return !this.detailCache.containsKey(name);
						}).filter((x) -> {
							// A null or empty prefix loads every uncached callable; otherwise
							// CompletionProposalBase.matches decides.
							return Strings.isNullOrEmpty(typedPrefix)
									|| CompletionProposalBase.matches(typedPrefix, x);
						}).toList();
				Logger.info("fetching typescript completion details for " + namesToLoad.size() + " entries");
				// One batched lookup for the names that need details; cached names are served from
				// detailCache below.
				final Map refs = languageService.getReferences(offset, namesToLoad);
				Iterator entries = completionInfo.getEntries().iterator();

				while (entries.hasNext()) {
					final CompletionEntry entry = (CompletionEntry) entries.next();
					final String name = entry.getName();
					String insertText = name;
					String completionText = "";
					final String kind = entry.getKind();
					// Cache first, then this call's refs; non-callables and filtered-out names end
					// with null info unless cached.
					CompletionDetails info = (CompletionDetails) this.detailCache.get(name);
					if (info == null) {
						info = (CompletionDetails) refs.get(name);
					}

					final String modifiers = entry.getKindModifiers();
					// Only global completions of declared symbols are cached, and a null info is
					// stored too, which then keeps the name out of later loads through
					// containsKey.
					if (completionInfo.isGlobalCompletion() && modifiers != null && modifiers.contains("declare")) {
						this.detailCache.put(name, info);
					}

					int caretPos = 0;
					// Callables always insert name(); completionText shows the parameters.
					// Example: parameterName parts query and filter, the latter followed by ?,
					// give find(query, filter?) with caretPos -1, and a callable with none gives
					// find() with caretPos 0.
					if (CompletionKinds.CALLABLE_KINDS.contains(kind)) {
						insertText = insertText + "()";
						List paramNames = Collections.emptyList();
						if (info != null) {
							paramNames = this.getParameterNames(info);
						}

						if (paramNames.isEmpty()) {
							completionText = name + "()";
							caretPos = 0;
						} else {
							completionText = name + "(" + String.join(", ", paramNames) + ")";
							caretPos = -1;
						}
					}

					String signature = null;
					if (info != null) {
						// Signature text from the method name onward, plus the joined
						// documentation, serialized to JSON for the item.
						signature = DocumentationInfo.of(getSignatureText(info), joinText(info.getDocumentation()))
								.toJson();
					}

					// Non-callables keep an empty completionText and caretPos 0.
					result.add(new CopyFormat(name, kind, completionText, signature, insertText, 0, caretPos));
				}

				return result;
			}
		}
	}

	private TypeScriptSession getLanguageService() {
		// Uses the TypeScriptEngine singleton; on JsEngineException it returns null without
		// remembering the failure.
		if (this.languageService == null) {
			TypeScriptEngine engine = TypeScriptEngine.getInstance();

			try {
				this.languageService = engine.createLanguageService();
			} catch (JsEngineException e) {
				return this.languageService;
			}
		}

		return this.languageService;
	}

	private static String joinTextFrom(final DisplayPart[] signature, final int start) {
		// Null parts give a null string rather than an empty one.
		if (signature == null) {
			return null;
		}

		return Arrays.stream(signature).skip((long) start)
				.map(DisplayPart::getText).collect(Collectors.joining());
	}

	private static String getSignatureText(final CompletionDetails item) {
		int index = 0;
		DisplayPart[] signature = item.getDisplayParts();

		// Starts at the first methodName part so that earlier parts are left out; with none it
		// starts at 0.
		for (int i = 0; i < signature.length; ++i) {
			if ("methodName".equals(signature[i].getKind())) {
				index = i;
				break;
			}
		}

		return joinTextFrom(signature, index);
	}

	private static String joinText(final DisplayPart[] signature) {
		return joinTextFrom(signature, 0);
	}

	private List getParameterNames(final CompletionDetails info) {
		return this.getParameterNames(info.getDisplayParts());
	}

	/**
	 * Collects parameterName texts in order; a ? punctuation part after a name marks the last
	 * collected name optional, as in a?.
	 */
	private List getParameterNames(final DisplayPart[] displayParts) {
		List result = new ArrayList();

		for (DisplayPart part : displayParts) {
			String kind = part.getKind();
			String text = part.getText();
			if ("parameterName".equals(kind)) {
				result.add(text);
			} else if (!result.isEmpty() && "punctuation".equals(kind) && "?".equals(text)) {
				// mark the preceding parameter as optional
				String lastName = (String) result.remove(result.size() - 1);
				result.add(lastName + "?");
			}
		}

		return result;
	}
}
