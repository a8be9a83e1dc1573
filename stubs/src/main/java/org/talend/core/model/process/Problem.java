// Stand-in for the host studio's Problem (org.talend.core.model.process): a problem of a job element, with its status.
package org.talend.core.model.process;

public class Problem {

    /** Ordered from the least to the most serious. */
    public enum ProblemStatus {
        INFO,
        WARNING,
        ERROR
    }

    private Element element;

    private String description;

    private ProblemStatus status;

    public Problem() {
    }

    public Problem(Element element, String description, ProblemStatus status) {
        this.element = element;
        this.description = description;
        this.status = status;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ProblemStatus getStatus() {
        return status;
    }

    public void setStatus(ProblemStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return status + ": " + description;
    }
}
