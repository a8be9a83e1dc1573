/*
 * Extracts the zipped specification and builds segments from its segment, composite, element and
 * code spec files. It then adds the service segments and builds one Message per matching file in
 * the message folder. Service segments are added last, so on a tag clash they replace those read
 * from the zip. An IOException is rethrown unchecked.
 */
package org.talend.transform.parser.edifact.specs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.talend.transform.parser.edifact.specs.model.Message;
import org.talend.transform.parser.edifact.specs.model.Segment;

public class EdifactSpecsParser {

	public static List<Message> parse(Path zip) {
		try {
			List<Message> res = new ArrayList<>();
			Extractor extractor = Extractor.from(zip);
			Map<String, Segment> segs = SegmentsBuilder.build(extractor.getSegSpecs(), extractor.getCompSpecs(),
					extractor.getElSpecs(), extractor.getCodesSpecs().toArray(new Path[0]));
			segs.putAll(ServiceSpecsParser.parse());
			try (Stream<Path> msgs = Files.list(extractor.getMsgFolder())) {
				// Files.list gives no defined order, so the order of messages in the result
				// follows the directory listing.
				msgs.forEach(m -> {
					if (m.toString().matches(".*?_D\\..*"))
						res.add(MessageBuilder.build(m, segs));
				});
			}
			return res;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
