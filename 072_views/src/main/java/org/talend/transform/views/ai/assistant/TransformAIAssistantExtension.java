/*
 * Registers with the AI assistant one DSQL generator agent, three knowledge files it uses, and one
 * activation detector that switches it on. The knowledge and agent definitions point to files
 * under resources/ inside the bundle named by AGENT_BUNDLE_ID. The agent refers to the knowledge
 * entries by the ids in Knowledges, and the detector definition ties ACTIVATOR_ID to AGENT_ID and
 * a new TDsql4JsonActivator. Each getter builds fresh lists on every call.
 */
package org.talend.transform.views.ai.assistant;

import java.util.LinkedList;
import java.util.List;

import org.talend.studio.ai.assistant.extension.activation.ActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.activation.IActivationDetectorDefinition;
import org.talend.studio.ai.assistant.extension.agent.IAgentDefinition;
import org.talend.studio.ai.assistant.extension.agent.ai.FileAiAgentDefinition;
import org.talend.studio.ai.assistant.extension.knowledge.FileKnowledgeDefinition;
import org.talend.studio.ai.assistant.extension.knowledge.IKnowledgeDefinition;
import org.talend.studio.ai.assistant.extension.register.AbsAssistantExtension;
import org.talend.transform.views.Messages;

public class TransformAIAssistantExtension extends AbsAssistantExtension {

    /**
     * Shared by the agent definition, the detector definition and TDsql4JsonActivator, so all
     * three must use this same value.
     */
    public static final String AGENT_ID = "agent_dsql_generator";

    public static final String ACTIVATOR_ID = "activator.di.component.tDSQL4Json";

    /**
     * Joined to file paths by plain concatenation, so the trailing slash is required: with it,
     * "resources/" + "prompt/DsqlGenerator.md" becomes "resources/prompt/DsqlGenerator.md".
     */
    public static final String AGENT_ROOT_PATH = "resources/";
    
    /**
     * The bundle searched for every prompt and knowledge file named below.
     */
    public static final String AGENT_BUNDLE_ID = "org.talend.transform.dsql.common";
    
    @Override
    public List<IKnowledgeDefinition> getKnowledgeDefinitions() {
        List<IKnowledgeDefinition> knowledges = new LinkedList<>();
        // The text block's common leading indentation is stripped, so the description is stored
        // flush-left with one line per rule.
        knowledges.add(FileKnowledgeDefinition.builder().setResourceId(Knowledges.REFERENCE)
                .setSimpleDescription(
                        """
                        Introduction to Data Shaping Language
                        
                        **Invocation Requirements**
                        1. [**REQUIRED**]: Generate a DSQL script with the current @InputFile and @Context annotations values, but no need display the annotation in the chat.
                        2. [**REQUIRED**]: If the component is selected, update the script directly into the node with annotations.
                        3. [**REQUIRED**]: When user want to apply the generated script, it should use DSQL generator agent to update the script into tDsql4json component.
                        3. [**REQUIRED**]: No empty line between the annotations and generated script.
                        """)
                        .setBundleId(AGENT_BUNDLE_ID)
                        .setContentFilePath(AGENT_ROOT_PATH + "knowledge/dsql_reference.md")
                        .build());

        // With the closing delimiter on its own line, this description is "dsel grammar" followed
        // by a newline.
        knowledges.add(FileKnowledgeDefinition.builder().setResourceId(Knowledges.DSEL_GRAMMAR)
                .setSimpleDescription("""
dsel grammar
""")
                .setBundleId(AGENT_BUNDLE_ID).setContentFilePath(AGENT_ROOT_PATH + "knowledge/dsel2.g4").build());

        knowledges.add(FileKnowledgeDefinition.builder().setResourceId(Knowledges.DSQL_GRAMMAR)
                .setSimpleDescription("""
dsql grammar
""")
                .setBundleId(AGENT_BUNDLE_ID).setContentFilePath(AGENT_ROOT_PATH + "knowledge/dsql2.g4").build());

        return knowledges;
    }

    @Override
    public List<IAgentDefinition> getAgentDefinitions() {
        List<IAgentDefinition> agents = new LinkedList<>();

        // Parent agents and tools are referenced only by id strings. The knowledge ids must match
        // the resource ids given in getKnowledgeDefinitions for the agent to find those files.
        IAgentDefinition dsqlAgent = FileAiAgentDefinition.builder()
                .setId(AGENT_ID).setName(Messages.TransformAIAssistantExtension_agent_dsqlGenerator)
                .setDescription("""
             Provide a generated DSQL(Data shaping Query Language) based on requirement.
             Useful when user wants to generate DSQL for tDSQL4Json component.
                                 """)
                .setBundleId(AGENT_BUNDLE_ID)
                .setPromptPath(AGENT_ROOT_PATH + "prompt/DsqlGenerator.md").setParentAgentIds(List.of("agent_di_job_designer", "agent_di_job_builder"))
                .setKnowledgeIds(List.of(Knowledges.REFERENCE, Knowledges.DSQL_GRAMMAR, Knowledges.DSEL_GRAMMAR))
                .setToolIds(List.of("tool.di.job.NodeReadTools", "tool.di.job.NodeUpdateTools"))
                .build();
        agents.add(dsqlAgent);
        return agents;
    }

    @Override
    public List<IActivationDetectorDefinition> getActivationDetectorDefinitions() {
        List<IActivationDetectorDefinition> activationDetectors = new LinkedList<>();
        // Pairs the activator id with the agents it may activate and the detector instances that
        // decide when to activate them.
        activationDetectors.add(new ActivationDetectorDefinition(ACTIVATOR_ID
                , List.of(AGENT_ID), List.of(new TDsql4JsonActivator())));
        return activationDetectors;
    }

    /**
     * Resource ids used twice: once when defining each knowledge file and once in the agent's
     * knowledge list. Changing one use without the other breaks the link.
     */
    public static class Knowledges {
        public static final String REFERENCE = "k_dsql_reference";

        public static final String DSQL_GRAMMAR = "k_dsql_dsqlGrammar";
        public static final String DSEL_GRAMMAR = "k_dsql_dselGrammar";

    }
}
