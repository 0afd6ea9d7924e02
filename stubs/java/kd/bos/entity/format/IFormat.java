// Stand-in for the Kingdee Cosmic platform: builds a java.text format from a user's format settings.
package kd.bos.entity.format;

import java.text.Format;

public interface IFormat {

    Format getFormat(FormatObject fo);
}
