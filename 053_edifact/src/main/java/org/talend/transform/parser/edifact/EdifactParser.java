/*
 * Builds a model folder tree from a zipped EDIFACT specification: the specs parser reads every
 * message from the zip, then one EdifactTranslator fills the Messages, Composites and Elements
 * subfolders it was given. Progress is reported as two sub-tasks worth 100 units each of a
 * 200-unit task, reading then translating.
 */
package org.talend.transform.parser.edifact;

import java.nio.file.Path;
import java.util.List;

import org.talend.transform.parser.ParserProgressMonitor;
import org.talend.transform.parser.edifact.specs.EdifactSpecsParser;
import org.talend.transform.parser.edifact.specs.model.Message;
import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelFolder;

public class EdifactParser {

	public static ModelFolder parse(Path zip, String folderName, ParserProgressMonitor pm) {
		ModelFactory dmFactory = new ModelFactory();

		ModelFolder folder = dmFactory.aFolder(folderName);
		ModelFolder msgsFolder = dmFactory.aFolder("Messages", folder);
		ModelFolder compsFolder = dmFactory.aFolder("Composites", folder);
		ModelFolder elsFolder = dmFactory.aFolder("Elements", folder);

		pm.beginTask(Messages.getMessage("EdifactParser.StartMsg"), 200);
		pm.beginSubTask(Messages.getMessage("EdifactParser.ReadMsg"), 100, 1);
		pm.beginItem(Messages.getMessage("EdifactParser.ReadFile", zip.toString()));

		List<Message> msgs = EdifactSpecsParser.parse(zip);

		pm.doneItem();
		// Cancelling during the read returns the folder with three empty subfolders, and pm.done()
		// is not called on this path.
		if (pm.isCancelled())
			return folder;

		EdifactTranslator translator = new EdifactTranslator(dmFactory, msgsFolder, compsFolder, elsFolder);

		pm.beginSubTask(Messages.getMessage("EdifactParser.TranslateMsgs"), 100, msgs.size());
		// The stream is lazy, so the filter is checked before each message; cancelling mid-run
		// skips the remaining messages but lets the current one finish.
		msgs.stream().filter(m -> !pm.isCancelled()).forEach(m -> {
			pm.beginItem(Messages.getMessage("EdifactParser.TranslateMsg", m.getType()));
			translator.translate(m);
			pm.doneItem();
		});
		pm.done();

		return folder;
	}

}
