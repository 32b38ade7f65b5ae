// Stand-in for the ma library's sequence type.
package ma;

public enum SequenceType { RNA }
