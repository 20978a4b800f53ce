/**
 * Anything that builds a Model2 from a count implements this single method.
 */
interface IconArchive {
	Model2 createModel(int count, short guard);
}
